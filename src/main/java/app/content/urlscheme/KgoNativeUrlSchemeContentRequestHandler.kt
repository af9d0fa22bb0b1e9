package app.content.urlscheme

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult

internal class KgoNativeUrlSchemeContentRequestHandler : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        // Matches only the "kgonative" scheme.
        val canHandle = canHandleUrlScheme(contentRequest, "kgonative")
        "canHandleContentRequest: $canHandle"
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        TODO("Not yet implemented")
    }

    companion object {
        internal val schemeName = "KgoNativeUrlSchemeContentRequestHandler".take(23)
    }
}
