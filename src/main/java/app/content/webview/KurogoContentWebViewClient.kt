/*
 * A WebViewClient that publishes the current page through a StateFlow. The value is cleared to
 * null when a load starts and set to a PageData when it finishes, after the intercept-header
 * script is injected. Navigations the WebView attempts are parsed into ContentRequests and run
 * through makeNewRequest. POST resource requests forward any pending navigationParent from the
 * shared JavaScriptPostInterceptHelper.
 */
package app.content.webview

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.content.ContentRequest
import app.content.JavaScriptPostInterceptHelper
import app.handler.script.JavaScriptCallbackHandler
import app.pipeline.ContentRequestResult
import app.renvitro.RenviTroCreator
import app.pagerefresh.HttpRequestParams
import app.util.VersionUtils
import app.webview.InterceptHeaders
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import welbemex.kurogo.content.web.WebViewNavigationImpl

/**
 * Manages loading of webpages.  Handles state of current webpage.
 * Using StateFlow to publish [PageData] objects corresponding to the current webpage.
 */
class KurogoContentWebViewClient(
        private val javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper,
        private val createJavaScriptWebBridge: (WebView) -> JavaScriptCallbackHandler,
        private val makeNewRequest: (ContentRequest) -> ContentRequestResult,
        private val updateNavigationParent: (String) -> Unit
) : WebViewClient() {

    // Keeps track of the current page we're interested in.
    private val pageDataState = MutableStateFlow<PageData?>(null)
    /**
     * Read-only view of pageDataState. Null means a load is in progress or nothing has finished
     * loading.
     */
    internal val pageDataFlow: StateFlow<PageData?> = pageDataState

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Clearing at start means a load that never finishes leaves null rather than the previous
        // page's data.
        pageDataState.value = null
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The script goes in before the page is published, and its result is ignored because the
        // callback is null.
        view.evaluateJavascript(InterceptHeaders.interceptHeader, null)

        // view.title may be null, which PageData accepts as a null title.
        val webViewData = PageData(url, VersionUtils.cleanTitle(view.title), WebViewNavigationImpl(view))
        pageDataState.value = webViewData
    }

    /**
     * WebView calls this off the main thread for every resource, so updateNavigationParent runs on
     * that thread.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // On a POST, pass on a pending navigation parent once and clear it.
        if (request.method?.toUpperCase(Locale.ENGLISH) == "POST") {
            javaScriptPostInterceptHelper.navigationParent?.let { navigationParent ->
                updateNavigationParent(navigationParent)
                javaScriptPostInterceptHelper.navigationParent = null
            }
        }
        // The default returns null, so the WebView loads every resource itself; this override only
        // observes.
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()

        // URLs that RenviTroCreator cannot parse yield null, and the WebView loads them itself.
        val contentRequest = RenviTroCreator.create(url)?.let { contentUrl ->
            val requestData = HttpRequestParams(url, request.method, request.requestHeaders)
            // A fresh bridge is created for each parsed navigation, bound to this WebView.
            val javaScriptCallbackHandler = createJavaScriptWebBridge(view)

            ContentRequest(contentUrl, requestData, javaScriptWebBridge = javaScriptCallbackHandler)
        }

        return when (contentRequest) {
            // Returning false lets the WebView continue loading the URL itself.
            null -> false
            else -> {
                // Any result except Dismissed returns true, so the WebView cancels its own load.
                // AddToContentStack, NotHandled and Finished all do this, while Dismissed lets the
                // WebView load the URL.
                val handled = makeNewRequest(contentRequest) !is ContentRequestResult.Dismissed
                "Rendering URL in WebView: ${request.url}"
                handled
            }
        }
    }

    companion object {
        /**
         * The class name cut to 23 characters, giving "KurogoContentWebViewCli".
         */
        val schemeName = "KurogoContentWebViewClient".take(23)
    }
}
