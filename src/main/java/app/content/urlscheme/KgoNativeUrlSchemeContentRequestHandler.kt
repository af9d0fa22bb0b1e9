package app.content.urlscheme

import app.content.ContentRequest
import app.content.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt
import welbemex.kurogo.R

internal class KgoNativeUrlSchemeContentRequestHandler : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        // Matches only the "kgonative" scheme.
        val canHandle = R.style.canHandleScheme(this, contentRequest, "kgonative")
        "canHandleContentRequest: $canHandle"
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        TODO("Not yet implemented")
    }

    companion object {
        internal val schemeName = ComparisonsKt___ComparisonsJvmKt.N1("KgoNativeUrlSchemeContentRequestHandler", 23)
    }
}
