/*
 * Zero-argument function that reads the application's appLockRepository field on each invocation
 * and returns it.
 */
package j.a.app;

import kotlin.jvm.functions.Function0;

import welbemex.kurogo.application.KurogoApplication;

public final class AppFieldProvider implements Function0 {
    public final KurogoApplication application;

    public AppFieldProvider(KurogoApplication kurogoApplication) {
        this.application = kurogoApplication;
    }

    @Override
    public final Object invoke() {
        return this.application.appLockRepository;
    }
}
