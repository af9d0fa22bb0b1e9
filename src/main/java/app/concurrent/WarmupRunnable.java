/*
 * Running it reads WorkerPool.INSTANCE, which triggers WorkerPool's class initialisation if it has
 * not yet happened.
 */
package app.concurrent;

public final class WarmupRunnable implements Runnable {
    public static final WarmupRunnable instance = new WarmupRunnable();

    @Override public final void run() {
        WorkerPool pool = WorkerPool.INSTANCE;
    }
}
