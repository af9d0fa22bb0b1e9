/*
 * Claims requests for the "navigation" bridge and, on the "/back" path, runs the goBack callback
 * given at construction. Any other path is only logged, and handling always ends as Finished.
 */
package app.kgo.bridge

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult

class NavigationKgoBridgeContentRequestHandler(
    private val goBack: () -> Unit
) : ContentRequestHandler {
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return (isKgoRequest(contentRequest)
                && bridgeName(contentRequest) == "navigation")
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        if (bridgePath(contentRequest) == "/back") {
            goBack()
        }

        return ContentRequestResult.Finished.instance
    }

    /**
     * NAME is the first 23 characters, "NavigationKgoBridgeCont".
     */
    companion object {
        val NAME = "NavigationKgoBridgeContentRequestHandler".take(23)
    }
}
