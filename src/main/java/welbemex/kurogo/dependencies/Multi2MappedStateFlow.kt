/*
 * Flow that exposes only the theme part of a site config flow: each collect subscribes to the
 * source again and maps every value through Multi2InlinedMapCollector, so it keeps no state of its
 * own.
 */
package welbemex.kurogo.dependencies

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.api.models.SiteConfigApiResponse
import theme.SiteTheme as ThemeColors

internal class Multi2MappedStateFlow(private val source: Flow<SiteConfigApiResponse?>) :
    Flow<ThemeColors?> {
    override suspend fun collect(collector: FlowCollector<ThemeColors?>) {
        source.collect(Multi2InlinedMapCollector(collector))
    }
}
