/*
 * Collector adapter that forwards only the siteTheme of each site config response to the wrapped
 * collector; a null response is forwarded as null.
 */
package welbemex.kurogo.dependencies

import kotlinx.coroutines.flow.FlowCollector
import app.api.models.SiteConfigApiResponse
import theme.SiteTheme as ThemeColors

internal class Multi2InlinedMapCollector(private val collector: FlowCollector<ThemeColors?>) :
    FlowCollector<SiteConfigApiResponse?> {
    override suspend fun emit(value: SiteConfigApiResponse?) {
        collector.emit(value?.siteTheme)
    }
}
