package app.content.webview;

import android.webkit.WebView;

import h.r.a.l_2;
import h.r.b.o;

/**
 * Runnable that calls the stored block with the stored WebView as its only argument.
 */
public final class WebViewRunnable implements Runnable {

    public final l_2 block;

    public final WebView view;

    @Override
    public final void run() {
        final l_2 function = block;
        final WebView webView = view;
        o.e(function, "$block");
        o.e(webView, "$this_runOnUiThread");
        function.invoke(webView);
    }

    public WebViewRunnable(l_2 function, WebView webView) {
        this.block = function;
        this.view = webView;
    }
}
