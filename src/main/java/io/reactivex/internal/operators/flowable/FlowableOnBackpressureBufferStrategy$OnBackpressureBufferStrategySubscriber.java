/*
 * Subscriber that also serves as its downstream subscription, using its own AtomicInteger value as
 * a work-in-progress counter. Terminal signals set done, plus error on failure, and call drain.
 * Cancel marks cancelled, cancels upstream and enters the drain path if no drain is active. Error
 * is written before the volatile done, so a thread that sees done also sees the error.
 */
package io.reactivex.internal.operators.flowable;

import com.welbemex.hid.util.CoroutineResultKt;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.Deque;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class FlowableOnBackpressureBufferStrategy$OnBackpressureBufferStrategySubscriber<T>

        extends AtomicInteger implements Subscriber, Subscription {
    private static final long serialVersionUID = 3240706908776709697L;

    public Subscription upstream;
    public volatile boolean cancelled;
    public volatile boolean done;
    public Throwable error;

    public void drainQueue(Deque<T> q) {
        throw null;
    }

    @Override
    public void onNext(Object t) {
        if (!done) {
            throw null;
        }
    }

    public void drain() {
        // Only the caller that moves the counter from 0 proceeds; later callers only increment it.
        if (getAndIncrement() == 0) {
            throw null;
        }
    }

    @Override
    public void cancel() {
        cancelled = true;

        upstream.cancel();

        if (getAndIncrement() == 0) {
            drainQueue(null);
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

        done = true;

        drain();
    }

    @Override
    public void onError(Throwable t) {
        // An error that arrives after termination is not stored; it is passed to
        // CoroutineResultKt.onError.
        if (done) {
            CoroutineResultKt.onError(t);
            return;
        }

        error = t;
        done = true;
        drain();
    }
}
