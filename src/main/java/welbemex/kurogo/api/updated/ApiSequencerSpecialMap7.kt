/*
 * Parses raw site-configuration strings into SiteConfigApiResponse values by wrapping the
 * downstream collector in ApiSequencerSpecialMap7Collector, which runs each string through the
 * shared sequencer.
 */
package welbemex.kurogo.api.updated

import app.api.models.SiteConfigApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A wrapper for site configuration data.
 */
class ApiSequencerSpecialMap7(
    private val exec: Flow<String>,
    private val sequencer: ApiSequencer
) : Flow<SiteConfigApiResponse?> {
    /**
     * Results are emitted in upstream order, one parse per string.
     */
    override suspend fun collect(collector: FlowCollector<SiteConfigApiResponse?>) {
        exec.collect(
            ApiSequencerSpecialMap7Collector(
                collector, sequencer
            )
        )
    }
}
