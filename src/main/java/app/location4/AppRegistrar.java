/*
 * Runnable singleton that, when run, starts a PushRegistration task for the application instance
 * with the "register" argument.
 */
package app.location4;

import app.pagerefresh.PushRegistration;

import welbemex.kurogo.application.KurogoApplication;

public final class AppRegistrar implements Runnable {
    public static final AppRegistrar INSTANCE = new AppRegistrar();

    @Override
    public final void run() {
        String unused = AppConfig2.TAG;
        new PushRegistration(KurogoApplication.instance, "register").execute();
    }
}
