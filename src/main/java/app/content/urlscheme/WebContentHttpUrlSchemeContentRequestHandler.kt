/*
 * Claims http and https requests that are not flagged isNativeApp. Before choosing a result, it
 * recomputes the shared intercept flag on JavaScriptPostInterceptHelper and clears isGet, so a
 * recorded GET counts for one request only. Non-email URLs, and email URLs with the
 * external-browser param, go onto the content stack carrying that flag.
 */
package app.content.urlscheme

import app.content.ContentRequest
import app.content.JavaScriptPostInterceptHelper
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult

internal class WebContentHttpUrlSchemeContentRequestHandler(
        private val javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val canHandle = canHandleUrlScheme(contentRequest, "http", "https") && !contentRequest.renviTro.isNativeApp
        "canHandleContentRequest: $canHandle"
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        val contentUrl = contentRequest.renviTro
        // For example, with isGet false the flag is true only when externalUrl equals resolvedUrl
        // exactly. This runs even for requests later dismissed.
        javaScriptPostInterceptHelper.isInterceptActive = javaScriptPostInterceptHelper.isGet || contentUrl.externalUrl == javaScriptPostInterceptHelper.resolvedUrl
        // Reset so the next request does not inherit this GET.
        javaScriptPostInterceptHelper.isGet = false

        return when {
            // Email URLs are dismissed unless they carry the _renvitro_externalbrowser param.
            contentUrl.isEmail && contentUrl.getParam("_renvitro_externalbrowser") == null -> {
                ContentRequestResult.Dismissed
            }
            else -> {
                ContentRequestResult.AddToContentStack(contentRequest, javaScriptPostInterceptHelper.isInterceptActive)
            }
        }
    }

    companion object {
        /**
         * The class name cut to 23 characters, giving "WebContentHttpUrlScheme".
         */
        internal val schemeName = "WebContentHttpUrlSchemeContentRequestHandler".take(23)
    }
}
