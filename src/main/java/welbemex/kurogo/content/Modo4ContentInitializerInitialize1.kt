package welbemex.kurogo.content

import kotlinx.coroutines.flow.filterNotNull

/**
 * Suspends until the events flow completes, so it never returns while events keep coming.
 */
private suspend fun Modo4ContentInitializer.initialize1() {
    // Hands every non-null sequencer event to the collector.
    apiSequencer.events
        .filterNotNull()
        .collect(ApiEventCollector(this))
}
