package app.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import welbemex.kurogo.application.AppConfig;

/**
 * Settings shared by the app's web views, and the state of a pending file chooser (request 512),
 * which ModuleActivity.onActivityResult completes.
 */
public class WebViewHelper {
    public static final String TAG = WebViewHelper.class.getSimpleName();
    /** Where a photo taken for the pending file chooser is written. */
    public static Uri captureUri;
    /** The Uri handed to the pending file chooser; cleared when its request ends. */
    public static Uri pendingCaptureUri;
    /** The web page's file chooser callback, waiting for the picker's result. */
    public static ValueCallback<Uri[]> filePathCallback;

    /**
     * Kurogo pages run scripts and keep local storage, share the app's cookies and identify the
     * app in the user agent.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(AppConfig.getUserAgent());
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
}
