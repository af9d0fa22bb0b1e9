/*
 * Zero-argument callback that starts push registration. Each call creates a new PushRegistration
 * for the held application with "register", runs execute(), and returns Unit.
 */
package j.a.app;

import app.pagerefresh.PushRegistration;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import welbemex.kurogo.application.KurogoApplication;

public final class RegisterCallback implements Function0 {
    public final KurogoApplication application;

    public RegisterCallback(KurogoApplication kurogoApplication) {
        this.application = kurogoApplication;
    }

    @Override
    public final Object invoke() {
        KurogoApplication kurogoApplication = this.application;
        new PushRegistration(kurogoApplication, "register").execute();
        return Unit.INSTANCE;
    }
}
