/*
 * Concrete subclass of the base run-on subscriber; it adds only run and inherits all signal
 * handling.
 */
package io.reactivex.internal.operators.parallel;

public final class ParallelRunOn$RunOnSubscriber<T>

        extends ParallelRunOn$BaseRunOnSubscriber<T> {

    private static final long serialVersionUID = 1075119423897941642L;

    @Override
    public void run() {
        throw null;
    }
}
