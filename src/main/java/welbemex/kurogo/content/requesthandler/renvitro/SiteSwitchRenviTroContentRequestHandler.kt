package welbemex.kurogo.content.requesthandler.renvitro

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.pagerefresh.SiteRequest
import app.pagerefresh.SiteUrlStore
import app.api.models.SitesApiResponse
import app.util.UrlUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/* this handler handles url requests for RenviTro host "site" with a "_renvitro_siteswitch" param */
class SiteSwitchRenviTroContentRequestHandler(
    private val siteRequestRepository: SiteUrlStore,
    private val sitesConfigs: StateFlow<SitesApiResponse?>,
    private val coroutineScope: CoroutineScope,
) : ContentRequestHandler {

    /**
     * True only when the host is "site" and the "_renvitro_siteswitch" value matches a configured
     * site id with a non-null URL; a null config, unknown id or missing URL gives false.
     */
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return contentRequest.renviTro.host2 == "site" && contentRequest.renviTro.getParam("_renvitro_siteswitch")
            .let { sitesConfigs.value?.sites?.firstOrNull { item -> item.id == it }?.rootUrl } != null
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        val siteId = contentRequest.renviTro.getParam("_renvitro_siteswitch")
        // should be a valid switching url since this is called after canHandleContentRequest returns true
        val siteUrl = sitesConfigs.value?.sites?.firstOrNull { item -> item.id == siteId }?.rootUrl!!
        // if a deeplink is included, load that url, otherwise the site url
        val returnFragmentUrl = when (val fragmentUrl = contentRequest.renviTro.externalUrl) {
            // strip query params from the fragment url
            null -> siteUrl
            else -> UrlUtils.stripQuery(fragmentUrl) ?: siteUrl
        }
        // The emit runs on the coroutine scope; Finished is returned without waiting for a
        // collector to receive the SiteRequest.
        coroutineScope.launch {
            siteRequestRepository.urlFlow.emit(SiteRequest(baseUrl = siteUrl, fullUrl = returnFragmentUrl))
        }
        return ContentRequestResult.Finished
    }

    companion object {
        private val TAG = SiteSwitchRenviTroContentRequestHandler::class.java.simpleName.take(23)
    }
}
