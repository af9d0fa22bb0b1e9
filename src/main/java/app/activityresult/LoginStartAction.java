/*
 * Kotlin callback that posts a LoginUrlTask for the same activity and bundle to the UI thread, so
 * the login work runs on the main thread whichever thread invokes it.
 */
package app.activityresult;

import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import welbemex.kurogo.activity.LoginActivity;

public final class LoginStartAction implements Function0 {
    public final LoginActivity activity;

    public final Bundle bundle;

    @Override
    public final Object invoke() {
        LoginActivity activity = this.activity;
        activity.runOnUiThread(new LoginUrlTask(activity, this.bundle));
        return Unit.INSTANCE;
    }

    public LoginStartAction(LoginActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }
}
