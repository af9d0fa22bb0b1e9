/*
 * Handles requests for the "console" bridge: it claims a request only when isKgoRequest passes and
 * bridgeName is "console", then logs it and reads the "message" parameter on the "/log" path.
 * Every handled request ends as Finished, whatever its path.
 */
package app.kgo.bridge

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult

class ConsoleKgoBridgeContentRequestHandler : ContentRequestHandler {
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return (isKgoRequest(contentRequest)
                && bridgeName(contentRequest) == "console")
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        val path = bridgePath(contentRequest)
        // Paths other than "/log" match no branch and fall straight through to the Finished
        // result.
        when (path) {
            "/log" -> {
                val message = contentRequest.renviTro.getParam("message")
                // the message is only checked; it is not passed on anywhere
                if (message?.isNotEmpty() == true) {
                }
            }
        }
        return ContentRequestResult.Finished.instance
    }

    /**
     * take(23) keeps the first 23 characters, giving "ConsoleKgoBridgeContent".
     */
    companion object {
        val NAME = "ConsoleKgoBridgeContentRequestHandler".take(23)
    }
}
