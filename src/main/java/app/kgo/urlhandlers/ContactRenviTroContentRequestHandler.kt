/*
 * Sends requests whose renviTro reports isEmpty to IntentLauncher.openContact, passing the
 * renviTro's externalUrl and the Context given at construction. The request is logged first, and
 * Finished is returned without looking at any outcome of the launch.
 */
package app.kgo.urlhandlers

import android.content.Context
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.util.IntentLauncher

/**
 * The Context is stored exactly as passed; it is not narrowed to its applicationContext.
 */
class ContactRenviTroContentRequestHandler(
    private val context: Context,
) : ContentRequestHandler {
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        // Claims only requests whose renviTro reports isEmpty.
        return contentRequest.renviTro.run { isEmpty }
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        IntentLauncher.openContact(context, contentRequest.renviTro.externalUrl)
        return ContentRequestResult.Finished.instance
    }

    /**
     * NAME is the first 23 characters, "ContactRenviTroContentR".
     */
    companion object {
        /**
         * Cut to 23 characters: "ContactRenviTroContentReq".
         */
        val NAME = "ContactRenviTroContentRequestHandler".take(23)
    }
}
