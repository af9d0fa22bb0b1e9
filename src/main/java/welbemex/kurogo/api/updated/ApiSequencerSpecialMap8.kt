/*
 * Parses raw sites-endpoint strings into SitesApiResponse values by passing each string through
 * the sequencer with ApiSequencerSitesLambda and emitting the possibly null result.
 */
package welbemex.kurogo.api.updated

import app.api.models.SitesApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A wrapper for sites endpoint data.
 */
class ApiSequencerSpecialMap8(
    private val exec: Flow<String>,
    private val sequencer: ApiSequencer
) : Flow<SitesApiResponse?> {
    /**
     * Each call collects exec anew, once per collector.
     */
    override suspend fun collect(collector: FlowCollector<SitesApiResponse?>) {
        exec.collect(
            ApiSequencerSpecialMap8Collector(
                collector, sequencer
            )
        )
    }
}
