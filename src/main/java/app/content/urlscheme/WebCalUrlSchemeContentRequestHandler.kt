/*
 * Claims "webcal" requests and hands their external URL to CalendarIntentLauncher, then reports
 * Finished, so the request never reaches the content stack.
 */
package app.content.urlscheme

import android.content.Context
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.util.CalendarIntentLauncher

internal class WebCalUrlSchemeContentRequestHandler(
        context: Context
) : ContentRequestHandler {

    /**
     * Only the application context is kept, so the handler holds no reference to the Context it
     * was given.
     */
    private val context: Context = context.applicationContext

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val canHandle = canHandleUrlScheme(contentRequest, "webcal")
        "canHandleContentRequest: $canHandle"
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        CalendarIntentLauncher.launchCalendar(context, contentRequest.renviTro.externalUrl)
        return ContentRequestResult.Finished
    }

    companion object {
        /**
         * The class name cut to 23 characters, giving "WebCalUrlSchemeContentR".
         */
        internal val schemeName = "WebCalUrlSchemeContentRequestHandler".take(23)
    }
}
