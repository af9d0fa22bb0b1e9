package app.cache;

import h.r.b.o;

/**
 * Adapts a no-argument function to the Runnable interface.
 */
public final class RunnableWrapper implements Runnable {

    public final h.r.a.a block;

    @Override
    public final void run() {
        final h.r.a.a function = block;
        o.e(function, "$run");
        function.invoke();
    }

    public RunnableWrapper(h.r.a.a function) {
        this.block = function;
    }
}
