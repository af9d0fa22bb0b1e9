package app.webview;

import android.webkit.JavascriptInterface;

import welbemex.kurogo.webview.KgouiWebView;

/**
 * The "customQuery" JavaScript interface of a KgouiWebView: the page tells whether it wants
 * pull-to-refresh, which KgouiWebView reads from its refresh layout's tag.
 */
public class CustomQueryInterface {
    public final KgouiWebView webView;
    public final String name;

    public CustomQueryInterface(KgouiWebView webView, String name) {
        this.webView = webView;
        this.name = name;
    }

    @JavascriptInterface
    public void setPullToRefresh(final boolean enabled) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView.parentLayoutRef != null && webView.parentLayoutRef.get() != null) {
                    webView.parentLayoutRef.get().setTag(enabled);
                }
            }
        });
    }
}
