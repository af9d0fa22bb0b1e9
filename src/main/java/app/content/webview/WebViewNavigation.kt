package app.content.webview

/**
 * Exposes only the navigation methods of a WebView, without handing out the WebView itself.
 */
interface WebViewNavigation {
    fun goBack()
    fun canGoBack(): Boolean
    fun isLoading(): Boolean
    fun goForward()
    fun canGoForward(): Boolean
    fun reload()
}
