/*
 * Null-object WebViewNavigation: all three queries return false and all three actions do nothing.
 */
package app.content.webview

object NoOpWebViewNavigation : WebViewNavigation {

    override fun canGoBack() = false

    override fun canGoForward() = false

    override fun isLoading() = false

    override fun goBack() {
        // no op
    }

    override fun goForward() {
        // no op
    }

    override fun reload() {
        // no op
    }
}
