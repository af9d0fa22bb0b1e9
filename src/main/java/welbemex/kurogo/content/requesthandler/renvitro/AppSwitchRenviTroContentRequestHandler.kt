/*
 * Turns requests whose renviTro host2 is "app" into a site switch. The externalUrl loses its query
 * and trailing "/" characters, then is emitted on the SiteUrlStore's urlFlow. The result is always
 * Finished, even when there is no externalUrl and nothing is emitted.
 */
package welbemex.kurogo.content.requesthandler.renvitro

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.content.ContentRequest
import app.pipeline.ContentRequestResult
import app.handler.ContentRequestHandler
import app.pagerefresh.SiteRequest
import app.pagerefresh.SiteUrlStore
import app.util.UrlUtils
import app.util.VersionUtils

class AppSwitchRenviTroContentRequestHandler(
    private val siteRequestRepository: SiteUrlStore,
    private val coroutineScope: CoroutineScope,
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val canHandle = contentRequest.renviTro.host2 == "app"
        Log.d(TAG, "canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        val destinationUrl = contentRequest.renviTro.externalUrl
        if (destinationUrl != null) {
            // The query is stripped first, so the "/" trim works on the end of the path rather
            // than the end of the query.
            val url = VersionUtils.stripTrailingChars(UrlUtils.stripQuery(destinationUrl), "/")
            coroutineScope.launch {
                // Both SiteRequest fields get the same normalized url; the emit is launched so a
                // suspending urlFlow cannot block the caller.
                siteRequestRepository.urlFlow.emit(SiteRequest(url, url))
            }
        }

        return ContentRequestResult.Finished
    }

    companion object {
        private val TAG = AppSwitchRenviTroContentRequestHandler::class.java.simpleName.take(23)
    }
}
