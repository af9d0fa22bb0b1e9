package app.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the navigation menu's HTML footer: its links open outside the app.
 */
public class UrlWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        IntentLauncher.openUrl(view.getContext(), url);
        return true;
    }
}
