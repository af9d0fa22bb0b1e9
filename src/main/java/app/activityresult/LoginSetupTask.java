/*
 * Prepares and starts a login page fetch for a ModuleActivity from a pending page load. The page
 * URL comes from the load state or, failing that, from the toolbar's content_frame tag, and is
 * turned into the activity's savedState bundle. With forceReload, the login return value is
 * rewritten from the stored authority. The fetch runs only if the activity is not finishing, and
 * afterwards the toolbar tag and savedState are always cleared.
 */
package app.activityresult;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.welbemex.imodo.R;

import app.renvitro.RenviTroCreator;
import app.renvitro.MutableRenviTro;
import app.pagerefresh.LoginCallback;
import app.util.CachePolicy;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.login.EncryptServiceV23;

public class LoginSetupTask implements Runnable {

    public final ModuleActivity.PageLoadTask loginState;
    public final ModuleActivity activity;

    public LoginSetupTask(ModuleActivity.PageLoadTask loginState, ModuleActivity activity) {
        this.loginState = loginState;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (loginState.pageUrl == null) {
            loginState.pageUrl = (String) activity.getToolbar().getTag(R.id.content_frame);
        }

        final String pageUrl = loginState.pageUrl;
        final MutableRenviTro renviTro = RenviTroCreator.create(pageUrl);
        if (renviTro != null) {
            // savedState is replaced only when the URL parses; otherwise any earlier bundle is
            // used below.
            activity.savedState = CachePolicy.toBundle(renviTro.getAbsoluteUrl());
        }

        if (loginState.forceReload) {
            // reset the login return API from the authority
            Bundle bundle = activity.savedState;
            String authority = bundle.getString("_kgologin_authority");
            bundle.putString("_kgologin_return_api", EncryptServiceV23.encrypt(authority));
        }

        if (!activity.isFinishing()) {
            Bundle _bundle = activity.savedState;
            SharedPreferences modoPrefs = AppConfig.getAppPreferences();
            LoginCallback loginCallback = new LoginCallback(activity, _bundle, modoPrefs);

            loginCallback.fetchLoginPage();
        }

        activity.toolbar.setTag(R.id.content_frame, null);
        activity.savedState = null;
    }
}
