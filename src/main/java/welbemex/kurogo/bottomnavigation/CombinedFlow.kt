/*
 * Merges badge configuration flows into one flow of lists; after every source has emitted, each
 * emission gives the latest value of each source, in argument order.
 */
package welbemex.kurogo.bottomnavigation

import app.bottomnav.BadgeConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class CombinedFlow(private vararg val sources: Flow<BadgeConfiguration>) :
    Flow<List<BadgeConfiguration>> {

    override suspend fun collect(collector: FlowCollector<List<BadgeConfiguration>>) {
        combine(*this.sources, transform = { values: Array<BadgeConfiguration> ->
            values.toList()
        }).collect(collector)
    }
}
