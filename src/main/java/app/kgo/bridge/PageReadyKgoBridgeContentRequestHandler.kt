/*
 * Claims only the "page" bridge's "/ready" path; because the checks are joined with &&, bridgeName
 * and bridgePath run only for requests that pass isKgoRequest. Handling just logs the request and
 * reports Finished.
 */
package app.kgo.bridge

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult

class PageReadyKgoBridgeContentRequestHandler : ContentRequestHandler {
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return (isKgoRequest(contentRequest)
                && bridgeName(contentRequest) == "page"
                && bridgePath(contentRequest) == "/ready")
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        return ContentRequestResult.Finished.instance
    }

    /**
     * NAME keeps 23 characters: "PageReadyKgoBridgeConte".
     */
    companion object {
        val NAME = "PageReadyKgoBridgeContentRequestHandler".take(23)
    }
}
