/*
 * Adapts a Kotlin no-argument function into a Runnable; each run invokes the stored block once and
 * drops its result.
 */
package app.cache;

import kotlin.jvm.functions.Function0;

public final class RunnableWrapper implements Runnable {

    public final Function0 block;

    @Override
    public final void run() {
        final Function0 function = block;
        function.invoke();
    }

    public RunnableWrapper(Function0 function) {
        this.block = function;
    }
}
