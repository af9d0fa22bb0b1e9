/*
 * Binds a function to a WebView so that running this Runnable calls the function with that view.
 */
package app.content.webview;

import android.webkit.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class WebViewRunnable implements Runnable {

    public final Function1<WebView, Unit> block;

    public final WebView view;

    @Override
    public final void run() {
        final Function1<WebView, Unit> function = block;
        final WebView webView = view;
        Intrinsics.checkNotNullParameter(function, "$block");
        // Both captured values are checked before the block runs, and a null one throws instead of
        // reaching the block.
        Intrinsics.checkNotNullParameter(webView, "$this_runOnUiThread");
        function.invoke(webView);
    }

    public WebViewRunnable(Function1<WebView, Unit> function, WebView webView) {
        this.block = function;
        this.view = webView;
    }
}
