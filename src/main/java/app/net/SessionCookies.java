package app.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import welbemex.kurogo.cookies.CookieManagerCookieJarAdapter;

/**
 * The session of the web pages: the cookie jar that the app's requests and WebViews share, and
 * what the WebView keeps besides it.
 */
public final class SessionCookies {
    public static final String TAG = SessionCookies.class.getSimpleName();
    public static final CookieManagerCookieJarAdapter cookieJarAdapter = CookieManagerCookieJarAdapter.INSTANCE;

    private SessionCookies() {
    }

    /** Ends the WebView session: its session cookies and the basic-auth logins it saved. */
    public static void clear(Context context) {
        CookieManager.getInstance().removeSessionCookies(null);
        CookieManager.getInstance().flush();
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }
}
