/*
 * Starts a download for a request's absoluteUrl. It returns false when there is no absoluteUrl.
 * Otherwise it launches startDownload in the receiver's scope and returns true before the download
 * runs.
 */
package welbemex.kurogo.content.requesthandler.renvitro

import app.content.ContentSnackbarHost
import kotlinx.coroutines.launch
import welbemex.kurogo.content.startDownload
import app.content.ContentRequest

class StartDownloadHandler(
    val receiver: ContentSnackbarHost,
) : (ContentRequest) -> Boolean {
    override fun invoke(contentRequest: ContentRequest): Boolean {
        val url = contentRequest.renviTro.absoluteUrl ?: return false
        receiver.coroutineScope.launch { receiver.startDownload(url) }
        return true
    }
}
