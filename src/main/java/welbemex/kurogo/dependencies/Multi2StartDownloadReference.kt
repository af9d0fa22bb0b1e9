/*
 * Routes a fetched response to either a calendar or a document intent, using the snackbar host's
 * context to launch it.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequest
import app.content.ContentSnackbarHost
import app.compose.util.mediaType
import app.util.CalendarIntentLauncher
import okhttp3.Response

internal class Multi2StartDownloadReference(private val receiver: ContentSnackbarHost) :
    (ContentRequest, Response) -> Unit {
    override fun invoke(contentRequest: ContentRequest, result: Response) {
        // A response with no media type cannot be routed, so this throws IllegalArgumentException
        // instead of guessing a type.
        val contentType = result.mediaType() ?: throw IllegalArgumentException("Cannot download content without a content type")
        // Calendar content is opened from the request's absolute URL, not from the response body
        // that was fetched.
        if (contentType == "text/calendar") {
            CalendarIntentLauncher.launchCalendar(receiver.context, contentRequest.renviTro.absoluteUrl)
        } else {
            CalendarIntentLauncher.launchDocument(receiver.context, result, contentType)
        }
    }
}
