package app.content.urlscheme

import app.content.ContentRequest
import app.content.JavaScriptPostInterceptHelper
import app.content.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt
import welbemex.kurogo.R

/**
 * Takes data: URLs straight onto the content stack. Unlike the http handler, it reuses the current
 * intercept flag without recomputing or resetting it.
 */
internal class DataUrlSchemeContentRequestHandler(
        private val javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val canHandle = R.style.canHandleScheme(this, contentRequest, "data")
        "canHandleContentRequest: $canHandle"
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        R.style.logContentRequest(this, contentRequest)
        return ContentRequestResult.AddToContentStack(contentRequest, javaScriptPostInterceptHelper.isInterceptActive)
    }

    companion object {
        internal val schemeName = ComparisonsKt___ComparisonsJvmKt.N1("DataUrlSchemeContentRequestHandler", 23)
    }
}
