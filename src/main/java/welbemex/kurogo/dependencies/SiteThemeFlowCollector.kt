/*
 * Adapts a downstream theme collector to take site config responses, forwarding each response's
 * siteTheme, or null when the response is null.
 */
package welbemex.kurogo.dependencies

import app.api.models.SiteConfigApiResponse
import kotlinx.coroutines.flow.FlowCollector
import theme.SiteTheme

class SiteThemeFlowCollector(
    private val downstream: FlowCollector<SiteTheme?>
) : FlowCollector<SiteConfigApiResponse?> {
    override suspend fun emit(value: SiteConfigApiResponse?) {
        downstream.emit(value?.siteTheme)
    }
}
