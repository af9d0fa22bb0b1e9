/*
 * Subscriber that is also its downstream subscription, using its AtomicInteger value as a drain
 * counter. Terminal signals are accepted once: onComplete and onError set done and call drain.
 * After that a completion is ignored and an error is passed to CoroutineResultKt.onError.
 */
package io.reactivex.internal.operators.flowable;

import com.welbemex.hid.util.CoroutineResultKt;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class FlowableScanSeed$ScanSeedSubscriber<T, R> extends AtomicInteger implements Subscriber, Subscription {
    private static final long serialVersionUID = -1776795561228106469L;

    public volatile boolean cancelled;

    public volatile boolean done;
    public Throwable error;

    public Subscription upstream;

    public void drain() {
        // Only the caller that moves the counter from 0 proceeds; the rest only increment it.
        if (getAndIncrement() == 0) {
            throw null;
        }
    }

    @Override
    public void onNext(Object t) {
        if (done) {
            return;
        }
        try {
            throw null;
        } catch (Throwable ex) {
            CoroutineResultKt.throwIfFatal(ex);
            upstream.cancel();
            onError(ex);
            return;
        }
    }

    @Override
    public void cancel() {
        cancelled = true;

        upstream.cancel();

        if (getAndIncrement() == 0) {
            throw null;
        }
    }

    @Override
    public void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            CoroutineResultKt.addRequested(null, n);
            throw null;
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        drain();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            CoroutineResultKt.onError(t);
            return;
        }
        error = t;
        done = true;
        drain();
    }
}
