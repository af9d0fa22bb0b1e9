/*
 * Parses raw site-locator strings into LocateSiteApiResponse values by handing each string to the
 * sequencer with LocateSiteResponseParser and emitting the possibly null result.
 */
package welbemex.kurogo.api.updated

import app.api.models.LocateSiteApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A wrapper for site locator endpoint data.
 */
class ApiSequencerSpecialMap9(
    private val exec: Flow<String>,
    private val sequencer: ApiSequencer
) : Flow<LocateSiteApiResponse?> {
    /**
     * Results are emitted in upstream order, one parse per string.
     */
    override suspend fun collect(collector: FlowCollector<LocateSiteApiResponse?>) {
        exec.collect(
            ApiSequencerSpecialMap9Collector(
                collector, sequencer
            )
        )
    }
}
