package app.content.urlscheme

import android.content.Context
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.util.IntentLauncher

/**
 * Handles URLs with any scheme that is not explicitly handled by a different [ContentRequestHandler].
 * Launches an Intent with the raw URL to allow Android to decide how to handle it.
 */
internal class DefaultUrlSchemeContentRequestHandler(
        context: Context
) : ContentRequestHandler {

    /**
     * Holds the application context so this handler never keeps an Activity alive.
     */
    private val context: Context = context.applicationContext

    /**
     * Always true: this handler accepts a request of any scheme.
     */
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        "canHandleContentRequest: " + true
        return true
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        IntentLauncher.openUrl(context, contentRequest.renviTro.externalUrl)
        // The URL is handed to another app, so nothing is added to the content stack.
        return ContentRequestResult.Finished
    }

    companion object {
        internal val schemeName = "DefaultUrlSchemeContentRequestHandler".take(23)
    }
}
