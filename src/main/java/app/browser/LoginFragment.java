/*
 * Loads a login page into a WebView and detects when the login flow comes back to the app. The
 * "url" argument becomes loginUrl, and LoginLoadTask resolves it off the main thread. When the
 * resolved scheme equals the app package, handleLoginReturn parses the query and may clear the
 * stored values for the authority. It may then let LoginCallback.handleAction take over, or it
 * navigates on the UI thread to the success or failure URL. Any other URL is fetched and parsed,
 * and ReloadTask.onPostExecute shows the result.
 */
package app.browser;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.welbemex.imodo.R;

import okhttp3.Response;

import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.launch.ContentUtils;
import app.launch.UrlNavigator;
import app.pagerefresh.CacheUtils;
import app.pagerefresh.LoginCallback;
import app.util.CachePolicy;
import app.webview.KgoWebViewClient;
import app.webview.WebViewHelper;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;

public class LoginFragment extends BaseWebFragment {

    public static final String LOG_TAG = LoginFragment.class.getSimpleName();

    /**
     * Set from the "url" argument in onViewCreated; onIntentLoaded reuses it to start a fresh
     * load.
     */
    public String loginUrl;
    public KgoWebViewClient webViewClient;

    @Override
    public String getViewModelKey() {
        // Keys the view model by login URL, so different login URLs get separate models. The
        // constant is used only when there are no arguments.
        if (getArguments() != null) {
            return getArguments().getString("url");
        }
        return "OKLoginFragment";
    }

    @Override
    public void onIntentLoaded(MutableRenviTro mapped) {
        FragmentActivity activityHost = getActivity();
        // Only a ModuleActivity host has the bottom loader that is shown and hidden around
        // starting the task.
        final boolean showLoader = activityHost instanceof ModuleActivity;
        if (showLoader)
            ((ModuleActivity) activityHost).showBottomLoader();
        // lastUrl is passed as the origin, which ReloadTask compares with the target to decide
        // whether to send a Referer.
        LoginLoadTask task = new LoginLoadTask(this, lastUrl, loginUrl);
        task.execute();
        if (showLoader)
            ((ModuleActivity) activityHost).hideBottomLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view; the WebView lookups are then skipped.
        if (root == null)
            return null;
        webView = root.findViewById(R.id.login_wview);
        bottomBar = root.findViewById(R.id.login_bottomBarLoader);
        return root;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // A detached fragment yields null here, and the cast of null succeeds. The WebView is then
        // set up without WebViewHelper, and the client gets a null activity.
        ModuleActivity moduleActivity = (ModuleActivity) getActivity();
        if (moduleActivity != null) {
            WebViewHelper.configure(moduleActivity, webView);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webViewClient = new KgoWebViewClient(moduleActivity);
        webView.setWebViewClient(webViewClient);
        Bundle bundle = getArguments();
        // Without a "url" argument nothing is loaded; the user gets a generic error toast instead.
        if (bundle != null && bundle.containsKey("url")) {
            loginUrl = bundle.getString("url");
            if (moduleActivity != null) {
                moduleActivity.showBottomLoader();
            }
            LoginLoadTask task = new LoginLoadTask(this, lastUrl, loginUrl);
            task.execute();
            if (moduleActivity != null) {
                moduleActivity.hideBottomLoader();
            }
        } else {
            Log.e(LOG_TAG, "Login Fragment has no url parameter");
            Toast toast = Toast.makeText(getContext(), R.string.generic_error_description, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void handleLoginReturn(final ModuleActivity activity, final String url) {
        // All decisions below read from the query parameters of the return URL.
        Bundle params = CachePolicy.parseQuery(url);
        boolean apiSucceded = CachePolicy.isSuccessful(params);

        final MutableRenviTro message;
        // A "cancel" or "login" action counts as a login action, and then the stored values are
        // kept. For example, with no _kgologin_action and a successful API result, isLoginAction
        // is false and the values are removed.
        boolean isCanceled = "cancel".equals(params.get("_kgologin_action"));
        boolean isLoginAction =
                isCanceled
                        || (params.containsKey("_kgologin_action")
                        && "login".equals(params.getString("_kgologin_action")));

        // Only a successful result that is not a login or cancel action clears the stored values
        // for the authority.
        if (!isLoginAction && apiSucceded) {
            // forget the values stored for this authority
            SharedPreferences appStatePreferences =
                    AppConfig.getGlobalPreferences();
            SharedPreferences sharedPreferences = appStatePreferences;
            String authority =
                    params.getString("_kgologin_authority");
            String authorityKey = BiometricOptInDialog.authorityKey(authority);
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(
                    authorityKey);
            // Removes two keys in one edit: for authority key "ssoh", these are "ssoh" and
            // "EncryptServiceV23ssoh". apply writes them asynchronously.
            edit.remove(
                    "EncryptServiceV23" + authorityKey).apply();
        }
        // Without an activity (fragment detached) only the stored values are forgotten.
        if (activity == null) {
            return;
        }

        // When handleAction accepts the return, the same URL is loaded again in the activity, and
        // no navigation happens.
        if (params.containsKey("_kgologin_return_api")) {
            boolean secure = UrlNavigator.isDeviceSecure(activity);
            SharedPreferences appStatePreferences = AppConfig.getGlobalPreferences();
            if (LoginCallback.handleAction(secure, activity, params, appStatePreferences)) {
                activity.startLoad(url, false);
                return;
            }
        }

        // The outcome chooses which query parameter gives the destination: _kgologin_success_url
        // or _kgologin_failure_url.
        if (apiSucceded) {
            String returnURL = CachePolicy.getString(params, "_kgologin_success_url");
            // RenviTroCreator must be initialised first; sneakyThrow rethrows the checked
            // Exception without a throws clause.
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            // A missing destination parameter leaves message null, which the UI step turns into an
            // error toast and a return home.
            message = returnURL == null ? null
                    : new RenviTroImpl(returnURL, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
        } else {
            Log.w(LOG_TAG, "auth api call failed?!?");
            String returnURL = CachePolicy.getString(params, "_kgologin_failure_url");
            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
            }
            message = returnURL == null ? null
                    : new RenviTroImpl(returnURL, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
        }

        final MutableRenviTro finalMessage = message;
        // This method is reached from LoginLoadTask.doInBackground, so the toast and navigation
        // are posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalMessage == null) {
                    Log.e(LOG_TAG, "empty login return param");

                    Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_SHORT).show();
                    // go home
                    UrlNavigator.goHome(activity);
                    return;
                }

                Log.e(LOG_TAG, "finish callback " + finalMessage.getAbsoluteUrl());

                // The flag is set before navigating, so code that runs during navigation already
                // sees it.
                ContentUtils.loginFinished = true;
                UrlNavigator.navigateTo(activity, (MutableRenviTro) finalMessage, true);

            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_login;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to the erased T lets the compiler accept a checked exception. Callers
        // write "throw sneakyThrow(...)" so the compiler knows the path ends there.
        throw (T) thrown;
    }

    /**
     * Replaces the base fetch logic with one that first checks for a return to the app, then
     * fetches the login page without a Referer.
     */
    public static class LoginLoadTask extends ReloadTask {

        public LoginLoadTask(LoginFragment parent, String originUrl, String targetUrl) {
            super(parent, originUrl, targetUrl);
        }

        @Override
        public String[] doInBackground(Object... params) {
            // The fragment may have been collected while the task waited; cancelling makes
            // onPostExecute skip.
            LoginFragment fragment = (LoginFragment) fragmentRef.get();
            if (fragment == null) {
                cancel(true);
                return null;
            }
            RenviTroImpl targetRenviTro;

            // An empty target URL cancels the task, so no page or error screen is shown.
            if (TextUtils.isEmpty(currentUrl)) {
                cancel(true);
                return null;
            } else {
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                targetRenviTro = currentUrl == null ? null
                        : new RenviTroImpl(currentUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                if (targetRenviTro == null)
                    return null;
                String scheme = targetRenviTro.getScheme();
                if (scheme != null) {
                    // The scheme is compared case-insensitively with the app package; a match
                    // means the login flow has returned to the app.
                    boolean isMyPackage = scheme.equalsIgnoreCase(AppConfig.getAppPackage());
                    if (isMyPackage) {
                        // Runs on the background thread with a possibly null activity. In that
                        // case only the stored preferences are cleared. The null result makes
                        // onPostExecute do nothing.
                        handleLoginReturn((ModuleActivity) fragment.getActivity(), currentUrl);
                        return null;
                    }
                }
                // The absolute URL replaces currentUrl. It is what gets fetched, and what the base
                // onPostExecute later uses to look up page options.
                currentUrl = targetRenviTro.getAbsoluteUrl();

                Response response = CacheUtils.fetch(fragment.getContext(), currentUrl);
                if (response == null) {
                    cancel(true);
                    return null;
                }

                // A redirect is closed and gives a null result, so no page and no error screen are
                // shown.
                if (response.isRedirect()) {
                    response.close();
                    return null;
                }

                // A non-2xx response is only logged; its body is still parsed and displayed.
                if (!response.isSuccessful()) {
                    Log.w(TAG, "login response not successful " + response.code());
                }

                String[] result;
                // The finally block releases the connection even when parsing throws.
                try {
                    result = ContentUtils.parseResponse(response);
                } finally {
                    response.close(); // free this connection
                }
                return result;
            }
        }

        @Override
        public void onPostExecute(String[] result) {
            // Cancelled or empty results return before the base method, so the error screen and
            // the fragment reset in ReloadTask.onPostExecute are not reached.
            if (isCancelled())
                return;
            if (result == null)
                return;
            super.onPostExecute(result);
        }
    }
}
