/*
 * Turns each site theme from the upstream flow into its top navigation bar theme, emitting null
 * whenever the site theme is null.
 */
package welbemex.kurogo.content

import theme.SiteTheme
import theme.TopNavigationBarTheme
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InitializeTabFlow(
  private val upstream: Flow<SiteTheme?>,
) : Flow<TopNavigationBarTheme?> {
  override suspend fun collect(collector: FlowCollector<TopNavigationBarTheme?>) {
    // Each collect starts its own upstream collection, and every upstream value yields exactly one
    // emission.
    return upstream.collect { siteTheme ->
      collector.emit(siteTheme?.topNavigationBarTheme)
    }
  }
}
