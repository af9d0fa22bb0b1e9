/*
 * Thread factory that names each thread CommonPool-worker-N, with N taken from the shared
 * counter's next value.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.internal.Intrinsics;

public final class CommonPoolThreadFactory implements ThreadFactory {
    public final AtomicInteger counter;

    public CommonPoolThreadFactory(final AtomicInteger counter) { this.counter = counter; }

    @Override public final Thread newThread(final Runnable r) {
        final Thread thread = new Thread(
                r,
                Intrinsics.stringPlus("CommonPool-worker-", Integer.valueOf(counter.incrementAndGet()))
        );
        // Daemon threads do not keep the JVM running once all other threads have ended.
        thread.setDaemon(true);
        return thread;
    }
}
