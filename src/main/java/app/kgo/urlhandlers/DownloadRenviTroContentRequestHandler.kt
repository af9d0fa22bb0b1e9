/*
 * Routes renviTro values reporting isSearch to the downloadContent callback given at construction
 * and turns its Boolean into the pipeline result. True gives Finished, and false gives NotHandled
 * with a null reason.
 */
package app.kgo.urlhandlers

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult

class DownloadRenviTroContentRequestHandler(
    val downloadContent: (contentRequest: ContentRequest) -> Boolean
) : ContentRequestHandler {
    /**
     * Any renviTro reporting isSearch is claimed here.
     */
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return contentRequest.renviTro.run {
            isSearch
        }
    }

    /**
     * The log entry is written before the callback runs, so a request is logged even when
     * downloadContent returns false.
     */
    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        return if (downloadContent(contentRequest)) {
            ContentRequestResult.Finished.instance
        } else {
            ContentRequestResult.NotHandled(contentRequest, null)
        }
    }

    /**
     * NAME keeps 23 characters: "DownloadRenviTroContent".
     */
    companion object {
        /**
         * Cut to 23 characters: "DownloadRenviTroContentRe".
         */
        val NAME = "DownloadRenviTroContentRequestHandler".take(23)
    }
}
