/*
 * Concrete subclass of the base run-on subscriber that adds only run, inheriting all signal
 * handling.
 */
package io.reactivex.internal.operators.parallel;

public final class ParallelRunOn$RunOnConditionalSubscriber<T>

        extends ParallelRunOn$BaseRunOnSubscriber<T> {

    private static final long serialVersionUID = 1075119423897941642L;

    @Override
    public void run() {
        throw null;
    }
}
