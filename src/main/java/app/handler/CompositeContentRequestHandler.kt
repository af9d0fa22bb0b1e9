/*
 * Delegates each request to the first handler in the list whose canHandleContentRequest returns
 * true, so list order sets priority and both overridden methods pick the same handler.
 */
package app.handler

import app.content.ContentRequest
import app.pipeline.ContentRequestResult

class CompositeContentRequestHandler(val handlers: List<ContentRequestHandler>) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return findHandler(contentRequest) != null
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        return findHandler(contentRequest)?.handleContentRequest(contentRequest)
            ?: TODO("Implement: $this, $contentRequest")
    }

    /**
     * Returns null when no handler accepts the request, including when the list is empty.
     */
    fun findHandler(contentRequest: ContentRequest): ContentRequestHandler? {
        return handlers.find { it.canHandleContentRequest(contentRequest) }
    }
}
