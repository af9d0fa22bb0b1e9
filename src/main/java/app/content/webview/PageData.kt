package app.content.webview

/**
 * Data about a page loaded in a WebView, together with the navigation methods of that WebView.
 */
data class PageData(val url: String, val title: String?, val webViewNavigation: WebViewNavigation)
