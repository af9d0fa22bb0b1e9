/*
 * Claims requests whose scheme check passes for "data" and always places them on the content
 * stack, tagged with whether the shared JavaScript POST intercept is currently active.
 */
package app.content.urlscheme

import app.content.ContentRequest
import app.content.JavaScriptPostInterceptHelper
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult

internal class DataUrlSchemeContentRequestHandler(
        private val javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val canHandle = canHandleUrlScheme(contentRequest, "data")
        "canHandleContentRequest: $canHandle"
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        // The intercept flag is only read here; unlike the http handler, this one never recomputes
        // or resets it first.
        return ContentRequestResult.AddToContentStack(contentRequest, javaScriptPostInterceptHelper.isInterceptActive)
    }

    companion object {
        /**
         * The class name cut to 23 characters, giving "DataUrlSchemeContentReq".
         */
        internal val schemeName = "DataUrlSchemeContentRequestHandler".take(23)
    }
}
