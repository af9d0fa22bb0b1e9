package app.handler

import android.util.Log
import app.content.ContentRequest
import app.pipeline.ContentRequestResult

interface ContentRequestHandler {
    /**
     * ContentRequestIntake calls handleContentRequest only after this returns true for the same request.
     */
    fun canHandleContentRequest(contentRequest: ContentRequest): Boolean

    fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult

    /**
     * A call from the page through the kgo bridge: kgo://<bridge name>/<bridge path>?<params>.
     */
    fun isKgoRequest(contentRequest: ContentRequest): Boolean = contentRequest.renviTro.scheme == "kgo"

    fun bridgeName(contentRequest: ContentRequest): String? = contentRequest.renviTro.type

    fun bridgePath(contentRequest: ContentRequest): String? = contentRequest.renviTro.path

    fun canHandleUrlScheme(contentRequest: ContentRequest, vararg schemes: String): Boolean =
        contentRequest.renviTro.scheme in schemes

    fun logRequest(contentRequest: ContentRequest) {
        Log.d(javaClass.simpleName.take(23), "handleContentRequest: ${contentRequest.renviTro.absoluteUrl}")
    }
}
