package welbemex.kurogo.content.requesthandler.renvitro

import welbemex.kurogo.content.ContentDownloader
import app.content.ContentRequest

/**
 * Adapts startDownload to a function type and passes its Boolean result straight through.
 */
class StartDownloadHandler(
    val receiver: ContentDownloader,
) : (ContentRequest) -> Boolean {
    override fun invoke(contentRequest: ContentRequest): Boolean {
        return receiver.startDownload(contentRequest)
    }
}
