/*
 * Adapts a WebView to WebViewNavigation through a weak reference. Queries read the view directly
 * on the calling thread. Navigation and reload are posted to the view's message queue and run
 * later.
 */
package welbemex.kurogo.content.web

import android.webkit.WebView
import app.content.webview.WebViewNavigation
import app.content.webview.WebViewRunnable
import java.lang.ref.WeakReference

class WebViewNavigationImpl(webView: WebView): WebViewNavigation {
    /**
     * Held weakly so this object never keeps the view alive; once the view is collected, queries
     * return false and actions are skipped.
     */
    private val webViewRef = WeakReference(webView)
    private val webView: WebView? get() = webViewRef.get()
    private val enabled: Boolean get() = true
    private fun runOnView(webView: WebView, block: (WebView) -> Unit) {
        webView.post(
            WebViewRunnable(block, webView)
        )
    }
    override fun canGoBack(): Boolean =
        webView?.canGoBack() ?: false
    override fun canGoForward(): Boolean =
        webView?.canGoForward() ?: false
    override fun goBack() {
        webView?.let { webView ->
            runOnView(webView) { webView ->
                webView.goBack()
            }
        }
    }
    override fun goForward() {
        webView?.let { webView ->
            runOnView(webView) { webView ->
                webView.goForward()
            }
        }
    }
    /**
     * Reports enabled, which is fixed at true, whatever the view is doing.
     */
    override fun isLoading(): Boolean {
        return enabled
    }
    override fun reload() {
        webView?.let { webView ->
            runOnView(webView) { webView ->
                webView.clearCache(true)
                webView.reload()
            }
        }
    }
}
