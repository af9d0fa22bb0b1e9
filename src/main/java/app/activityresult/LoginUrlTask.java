/*
 * Decides whether to start the background login task for a login screen. A bundle holding a login
 * URL under the activity's tag key is checked first. An empty URL, or an authority with no saved
 * login preference, ends in a failed login result; otherwise the task starts without the callback
 * check. Without that key, LoginCallback decides.
 */
package app.activityresult;

import android.os.Bundle;
import android.text.TextUtils;

import app.browser.BiometricOptInDialog;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.launch.UrlNavigator;
import app.pagerefresh.LoginCallback;

import welbemex.kurogo.activity.LoginActivity;

public final class LoginUrlTask implements Runnable {

    public final LoginActivity activity;
    public final Bundle bundle;

    public LoginUrlTask(final LoginActivity activity, final Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        final LoginActivity activity = this.activity;
        final Bundle bundle = this.bundle;
        // Set when the bundle carries a login URL; the login callback check is then skipped
        boolean fromUrl = false;
        if (bundle != null) {
            final String tag = LoginActivity.TAG;
            if (bundle.containsKey(tag)) {
                LoginActivity.pendingUrl = bundle.getString(tag);
                // The URL is kept in a static field, so it outlives this task; TextUtils.isEmpty
                // treats both null and an empty string as failure.
                if (TextUtils.isEmpty(LoginActivity.pendingUrl)) {
                    activity.onLoginResult(null, false);
                    return;
                }

                final String pendingUrl = LoginActivity.pendingUrl;
                // RenviTroCreator must be initialised first; the checked exception is thrown without
                // being declared.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                final RenviTroImpl url;
                if (pendingUrl == null) {
                    url = null;
                } else {
                    url = new RenviTroImpl(pendingUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                }
                if (url != null) {
                    activity.returnUrl = url.getParam("_kgologin_authority");
                    // The authority parameter of the URL is looked up in the login preferences
                    // through BiometricOptInDialog.authorityKey, and a missing entry reports
                    // failure.
                    if (!activity.loginPrefs.contains(BiometricOptInDialog.authorityKey(activity.returnUrl))) {
                        activity.onLoginResult(null, false);
                        return;
                    }
                }

                fromUrl = true;
            }
        }

        // A null bundle, or one without the tag key, arrives here with fromUrl false, so
        // handleAction decides from device security and the login preferences.
        if (fromUrl || LoginCallback.handleAction(
                UrlNavigator.isDeviceSecure(activity),
                activity,
                bundle,
                activity.loginPrefs
        )) {
            new LoginActivity.LoginTask(bundle).execute(new LoginActivity[]{activity});
        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so the compiler accepts throwing
        // any Throwable, checked ones included, and nothing is checked at runtime.
        throw (T) thrown;
    }
}
