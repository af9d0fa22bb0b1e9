/*
 * Presents a site config flow as a SiteTheme flow; each collect wraps the collector in
 * SiteThemeFlowCollector and re-collects upstream.
 */
package welbemex.kurogo.dependencies

import app.api.models.SiteConfigApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import theme.SiteTheme

class SiteThemeMappedFlow(
    private val upstream: Flow<SiteConfigApiResponse?>
) : Flow<SiteTheme?> {
    override suspend fun collect(collector: FlowCollector<SiteTheme?>) {
        upstream.collect(SiteThemeFlowCollector(collector))
    }
}
