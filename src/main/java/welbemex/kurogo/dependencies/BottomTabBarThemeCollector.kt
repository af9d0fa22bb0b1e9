/*
 * Adapts a collector of bottom tab bar themes so it can collect site themes.
 */
package welbemex.kurogo.dependencies

import theme.BottomTabBarTheme
import theme.SiteTheme
import kotlinx.coroutines.flow.FlowCollector

class BottomTabBarThemeCollector(
    private val downstream: FlowCollector<BottomTabBarTheme?>,
) : FlowCollector<SiteTheme?> {
    /**
     * Null site themes pass downstream as null.
     */
    override suspend fun emit(it: SiteTheme?) = downstream.emit(it?.bottomTabBarTheme)
}
