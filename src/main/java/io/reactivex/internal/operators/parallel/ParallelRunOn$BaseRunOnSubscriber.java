/*
 * Abstract base for subscribers that also act as their downstream subscription and as a Runnable,
 * with subclasses supplying run. Its AtomicInteger value counts pending drain requests. Terminal
 * signals set done, record any error and call drain.
 */
package io.reactivex.internal.operators.parallel;

import com.welbemex.hid.util.CoroutineResultKt;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class ParallelRunOn$BaseRunOnSubscriber<T> extends AtomicInteger

        implements Subscriber, Subscription, Runnable {

    private static final long serialVersionUID = 9222303586456402150L;

    public Subscription upstream;

    public volatile boolean done;
    public Throwable error;
    public volatile boolean cancelled;

    public final void drain() {
        // Only the caller that moves the counter from 0 proceeds; the rest only increment it.
        if (getAndIncrement() == 0) {
            throw null;
        }
    }

    @Override
    public final void onNext(Object t) {
        if (!done) {
            throw null;
        }
    }

    @Override
    public final void cancel() {
        // Once cancelled is set, later calls skip cancelling upstream again.
        if (!cancelled) {
            cancelled = true;

            upstream.cancel();
            throw null;
        }
    }

    @Override
    public final void request(long n) {
        if (SubscriptionHelper.validate(n)) {
            CoroutineResultKt.addRequested(null, n);
            throw null;
        }
    }

    @Override
    public final void onComplete() {
        if (done) {
            return;
        }
        done = true;
        drain();
    }

    @Override
    public final void onError(Throwable t) {
        // Errors after termination go to CoroutineResultKt.onError instead of being stored.
        if (done) {
            CoroutineResultKt.onError(t);
            return;
        }
        error = t;
        done = true;
        drain();
    }
}
