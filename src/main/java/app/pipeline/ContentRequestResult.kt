package app.pipeline

import app.content.ContentRequest

/**
 * Indicates the result of a [ContentRequest] processing through a [ContentRequestPipeline].
 */

sealed class ContentRequestResult {


    /**
     * Indicates the [ContentRequest] should be added to the stack.
     */
    data class AddToContentStack(
        val contentRequest: ContentRequest,
        val isLinkClick: Boolean
    ) : ContentRequestResult()

    object Finished : ContentRequestResult() {
        val instance: Finished get() = this
    }

    object Dismissed : ContentRequestResult()

    /**
     * reason may be null. The intake passes null when no handler accepts the request.
     */
    data class NotHandled(val contentRequest: ContentRequest, val reason: String? = null) : ContentRequestResult()
}
