package app.handler

import app.content.ContentRequest
import app.pipeline.ContentRequestResult

interface ContentRequestHandler {
    /**
     * ContentRequestIntake calls handle only after this returns true for the same request.
     */
    fun canHandle(contentRequest: ContentRequest): Boolean

    fun handle(contentRequest: ContentRequest): ContentRequestResult
}
