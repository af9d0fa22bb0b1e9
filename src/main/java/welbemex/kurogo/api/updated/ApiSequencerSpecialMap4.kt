/*
 * Parses raw menus-endpoint strings into MenusApiResponse values by wrapping the downstream
 * collector in ApiSequencerSpecialMap4Collector, which runs each string through the sequencer.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenusApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A wrapper for menus endpoint data.
 */
class ApiSequencerSpecialMap4(
    private val exec: Flow<String>,
    private val sequencer: ApiSequencer
) : Flow<MenusApiResponse?> {
    /**
     * Each call collects exec anew, so upstream work repeats for every collector.
     */
    override suspend fun collect(collector: FlowCollector<MenusApiResponse?>) {
        exec.collect(
            ApiSequencerSpecialMap4Collector(
                collector, sequencer
            )
        )
    }
}
