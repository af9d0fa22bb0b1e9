/*
 * Presents a flow of site themes as a flow of their bottom tab bar themes.
 */
package welbemex.kurogo.dependencies

import theme.BottomTabBarTheme
import theme.SiteTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BottomTabBarThemeFlow(
    private val upstream: Flow<SiteTheme?>,
) : Flow<BottomTabBarTheme?> {
    /**
     * Each collect starts a new upstream collection through the adapting collector.
     */
    override suspend fun collect(collector: FlowCollector<BottomTabBarTheme?>) =
        upstream.collect(BottomTabBarThemeCollector(collector))
}
