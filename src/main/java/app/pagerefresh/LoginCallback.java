/*
 * Handles the login round trip. Static helpers read the login action from the argument Bundle and
 * report a success or failure URL to a LoginListener. fetchLoginPage builds the return API URL
 * from the Bundle plus saved from and referer URLs, then enqueues it with this object as the
 * callback. The response JSON is parsed into a LoginApiResponse and handed to
 * LoginResultDataPersistor with a LoginResultCallback. The listener is held weakly and is cast to
 * Context in two places, so it must be a Context.
 */
package app.pagerefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.error.ErrorDetails;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.launch.UrlNavigator;
import app.login.LoginResultDataPersistor;
import welbemex.kurogo.api.updated.LoginApiResponse;
import app.util.CachePolicy;
import okhttp3.Response;
import okhttp3.ResponseBody;
import welbemex.kurogo.api.OKGoInterceptor;

public class LoginCallback implements okhttp3.Callback
{
    public static final String TAG = "n";

    /**
     * Weak so that a pending network call does not keep the listener alive; onResponse logs and
     * stops once it has been collected.
     */
    public final WeakReference<LoginListener> listenerRef;
    /**
     * Carries the _kgologin_* keys: action, status, authority, success and failure URLs, return
     * API, and from and referer URLs.
     */
    public final Bundle args;
    public final SharedPreferences prefs;

    /**
     * The url may be null when success is false.
     */
    public interface LoginListener {
        void onLoginResult(String url, boolean success);
    }

    public LoginCallback(LoginListener listener, Bundle args, SharedPreferences prefs) {
        this.args = args;
        listenerRef = new WeakReference<>(listener);
        this.prefs = prefs;
    }

    /**
     * A success with an empty or missing success URL is still reported as a failure with a null
     * URL. A failure passes the failure URL, which may itself be null.
     */
    public static void finishLogin(LoginListener listener, Bundle args) {
        if(CachePolicy.isLoginSuccess(args)) {
            String b = CachePolicy.getArg(args, "_kgologin_success_url");
            if(TextUtils.isEmpty(b)) {
                listener.onLoginResult(null, false);
            } else {
                listener.onLoginResult(b, true);
            }
        } else {
            listener.onLoginResult(CachePolicy.getArg(args, "_kgologin_failure_url"), false);
        }
    }

    /**
     * Returns false only for "cancel", after reporting the result. "logout", any other action and
     * a missing action all return true. For "logout", the stored authority is cleared only when
     * hasCache is true and the args report success.
     */
    public static boolean handleAction(boolean hasCache, LoginListener listener, Bundle args, SharedPreferences prefs) {
        String action = args.getString("_kgologin_action");
        if(action != null) {
            switch(action) {
                case "cancel":
                    UrlNavigator.navigationPending = false;
                    finishLogin(listener, args);
                    return false;
                case "logout":
                    UrlNavigator.navigationPending = false;
                    if(hasCache && CachePolicy.isLoginSuccess(args)) {
                        CachePolicy.clearAuthority(prefs, args.getString("_kgologin_authority"));
                    }
                    break;
            }
        }
        return true;
    }
    
    public void fetchLoginPage() {
        try {
            UrlNavigator.navigationPending = false;

            String url = args.getString("_kgologin_return_api");
            // Checked before the null-URL test, so an uninitialised RenviTroCreator is logged by
            // the catch below even when no return API was given.
            if(RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                throw new Exception("RenviTroCreator.init() must be called before calling create()");
            }
            RenviTroImpl renviTro = url == null ? null
                    : new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
            if(renviTro == null) {
                Log.e(TAG, "Login return API not specified");
                return;
            }

            // A from URL in the arguments wins, and the saved preference is the fallback. The
            // preference is removed whenever a from URL is sent, whichever source it came from.
            String fromUrl = CachePolicy.getArg(args, "_kgologin_from_url");
            if(TextUtils.isEmpty(fromUrl)) {
                fromUrl = prefs.getString("_kgologin_from_url", "");
            }

            if(!TextUtils.isEmpty(fromUrl)) {
                renviTro.putParam("_kgologin_from_url", fromUrl);
                prefs.edit().remove("_kgologin_from_url").apply();
            }

            // Same precedence and removal as the from URL, but the fallback default is null rather
            // than "".
            String referer = CachePolicy.getArg(args, "_kgologin_referer_url");
            if(TextUtils.isEmpty(referer)) {
                referer = prefs.getString("_kgologin_referer_url", null);
            }
            if(!TextUtils.isEmpty(referer)) {
                renviTro.putParam("_kgologin_referer_url", referer);
                prefs.edit().remove("_kgologin_referer_url").apply();
            }

            // The listener is cast to Context; if it has been collected, nothing is sent.
            Context c = (Context) listenerRef.get();
            if(c == null) {
                return;
            }
            String title = renviTro.getAbsoluteUrl();
            // The absolute URL includes the from and referer parameters put above.
            CacheUtils.enqueue(title, this);
        } catch ( Exception e ) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onResponse(okhttp3.Call request, Response response) throws IOException {
        String tag = TAG;
        // A gateway timeout produces no callback to the listener.
        if (OKGoInterceptor.isGatewayTimeout(response)) {
            return;
        }
        LoginListener c = listenerRef.get();
        if (c == null) {
            Log.w(tag, "user left activity, no way to return");
            response.close();
            return;
        }
        // Set before the status check, so it becomes true for both failed and successful login
        // answers.
        UrlNavigator.keyguardChecked = true;
        if (!response.isSuccessful()) {
            Log.w(tag, "login connection error: " + response.code() + ": " + response.message());
            // For a failed HTTP answer, a status key in the args selects the failure URL; without
            // one the listener gets null.
            if (args.containsKey("_kgologin_status")) {
                c.onLoginResult(CachePolicy.getArg(args, "_kgologin_failure_url"), false);
            } else {
                c.onLoginResult(null, false);
            }

            response.close();
            return;
        }
        ResponseBody body = response.body();
        // A successful answer without a body ends here with no listener callback.
        if (body == null) {
            return;
        }
        String json = body.string();
        // The body is read into a string first, so the response can be closed before parsing.
        response.close();
        LoginApiResponse a = LoginApiResponse.fromJson(json);
        // The persistor receives the parsed response and a callback that holds this object, the
        // live listener and the same response.
        LoginResultDataPersistor.INSTANCE
                .persistLoginResult(a, new LoginResultCallback(this, c, a));
    }

    @Override
    public void onFailure(okhttp3.Call request, IOException error) {
        Log.w(TAG, "onFailure");
        // May be null if the listener has been collected; it is passed on unchanged.
        Context c = (Context) listenerRef.get();
        ErrorDetails.showNetworkError(c);
    }
}
