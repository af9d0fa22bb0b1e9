/*
 * Passes renviTro values reporting isPhone to IntentLauncher.openIntent along with their
 * absoluteUrl, then reports Finished.
 */
package app.kgo.urlhandlers

import android.content.Context
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.util.IntentLauncher

class IntentRenviTroContentRequestHandler(
    context: Context,
) : ContentRequestHandler {
    /**
     * Only the application Context is kept, so the handler does not hold on to whichever Activity
     * or other Context was passed in.
     */
    private val context: Context = context.applicationContext

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return contentRequest.renviTro.isPhone
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        IntentLauncher.openIntent(context, contentRequest.renviTro.absoluteUrl)
        return ContentRequestResult.Finished.instance
    }

    /**
     * NAME is the first 23 characters, "IntentRenviTroContentRe".
     */
    companion object {
        /**
         * Cut to 23 characters: "IntentRenviTroContentRequ".
         */
        val NAME = "IntentRenviTroContentRequestHandler".take(23)
    }
}
