/*
 * Runs the login flow: each resume shows the loader and passes the intent extras, wrapped in a
 * bundle handler and a start action, to the version check. LoginTask works off the main thread.
 * When its args carry the TAG key it adds the encrypted returnUrl and the from/referer parameters
 * of pendingUrl, then asks LoginCallback to fetch the login page. The result comes back through
 * onLoginResult, which restarts navigation on the UI thread. loginPrefs is set in onResume and
 * handed to LoginCallback by the task.
 */
package welbemex.kurogo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welbemex.imodo.R;


import app.activityresult.KurogoBaseActivity;
import app.activityresult.LoginBundleHandler;
import app.activityresult.LoginStartAction;
import app.pagerefresh.LoginCallback;
import app.util.CachePolicy;
import app.di.EntryPointDependencies;
import app.di.EntryPointHolder;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.launch.UrlNavigator;
import app.location4.AppConfig2;

import androidx.lifecycle.LifecycleOwnerKt;

import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.content.VersionCheckActivityHelper;
import welbemex.kurogo.content.VersionCheckActivityHelperKt;
import welbemex.kurogo.login.EncryptServiceV23;

public class LoginActivity extends KurogoBaseActivity implements LoginCallback.LoginListener {
    /**
     * Global preferences, read again on each resume; LoginTask passes them to LoginCallback, and
     * they stay null until the first onResume.
     */
    public SharedPreferences loginPrefs;

    public static String pendingUrl = null; // url whose login parameters go into the login request; cleared after login

    /**
     * LoginTask encrypts this value into the _kgologin_return_api argument.
     */
    public String returnUrl;

    public static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Resolved once per activity instance when its fields are set up; onResume takes the
     * version-check helper from it.
     */
    public final EntryPointDependencies interopHelper = EntryPointHolder.INSTANCE.getDependencies(KurogoApplication.instance);

    /**
     * The result may arrive off the main thread, so navigation is posted with runOnUiThread.
     * Example: an empty url shows a toast and restarts at the default URL; a non-empty url with
     * restart true restarts that module; otherwise the app restarts with that url.
     */
    @Override
    public void onLoginResult(String url, boolean restart) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(LoginActivity.this, R.string.generic_error_description, Toast.LENGTH_SHORT).show();
                    UrlNavigator.restartWithUrl(LoginActivity.this, AppConfig2.defaultUrl);
                } else if (restart) {
                    UrlNavigator.restartModule(LoginActivity.this, url);
                } else {
                    UrlNavigator.restartWithUrl(LoginActivity.this, url);
                }
            }
        });
        // Cleared straight away, possibly before the posted Runnable runs; the Runnable uses its
        // own url parameter, so this does not affect it.
        pendingUrl = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing animation is a fade instead of the default.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The new extras are merged into the current intent rather than replacing it, because
            // onResume reads getIntent(); a key present in both takes the new value.
            getIntent().putExtras(bundle);
        }
    }

    @Override
    public void onResume() {
        loginPrefs = AppConfig.getGlobalPreferences();
        super.onResume();
        // The loader is shown only when the current layout contains it.
        if (findViewById(R.id.loginLoader) != null) {
            findViewById(R.id.loginLoader).setVisibility(View.VISIBLE);
        }
        // This may be null when the intent has no extras; it is passed unchanged to both the
        // handler and the start action.
        Bundle bundle = getIntent().getExtras();

        VersionCheckActivityHelper versionCheckHelper = interopHelper.getVersionCheckHelper();
        LoginBundleHandler loginBundleHandler = new LoginBundleHandler(this, bundle);
        LoginStartAction loginStartAction = new LoginStartAction(this, bundle);
        VersionCheckActivityHelperKt.checkModo4Interop(versionCheckHelper, LifecycleOwnerKt.getLifecycleScope(this),
                loginBundleHandler, loginStartAction);
    }

    /**
     * The args bundle is changed in place by doInBackground, so whoever holds the same bundle sees
     * the added keys.
     */
    public static class LoginTask extends AsyncTask<LoginActivity, Void, Void> {
        private final Bundle args;

        public LoginTask(Bundle args) {
            this.args = args;
        }

        @Override
        public Void doInBackground(LoginActivity... logins) {
            // Only the first activity passed in is used, so execute must be given at least one.
            final LoginActivity thisLogin = logins[0];
            // The pending-navigation flag is reset before the login request is made.
            UrlNavigator.navigationPending = false;
            // The extra parameters are added only when the args contain the key named by TAG;
            // otherwise they go to LoginCallback as given.
            if (args.containsKey(TAG)) {
                args.putString("_kgologin_return_api", EncryptServiceV23.encrypt(thisLogin.returnUrl));

                // RenviTroCreator must be initialised first. If it is not, the task fails with the
                // exception below, which is unchecked at runtime.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                // pendingUrl is copied to a local once, so a clear by onLoginResult cannot change
                // it between the checks below.
                String url = LoginActivity.pendingUrl;
                RenviTroImpl pendingRenviTro = url == null ? null : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                // Each parameter is copied only when the pending URL has it, so a missing one
                // leaves args without that key.
                if (pendingRenviTro != null && pendingRenviTro.hasParam("_kgologin_from_url")) {
                    args.putString("_kgologin_from_url",
                            CachePolicy.getParam(pendingRenviTro, "_kgologin_from_url"));
                }
                if (pendingRenviTro != null && pendingRenviTro.hasParam("_kgologin_referer_url")) {
                    args.putString("_kgologin_referer_url",
                            CachePolicy.getParam(pendingRenviTro, "_kgologin_referer_url"));
                }
            }
            // The login page fetch runs here on the background thread, using the enriched args and
            // the activity's preferences.
            new LoginCallback(thisLogin, args, thisLogin.loginPrefs).fetchLoginPage();
            return null;
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast is unchecked and erased at runtime, so the checked exception passes
            // through. The RuntimeException return type lets a caller write throw
            // sneakyThrow(...), so the compiler treats that path as ended.
            throw (T) throwable;
        }
    }
}
