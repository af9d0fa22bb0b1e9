package welbemex.kurogo.api.updated

import app.api.models.LocateSiteApiResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that hands the received string-formatted API response
 * data to the [ApiSequencer], and then emits the result of that routine.
 */
class ApiSequencerSpecialMap9Collector(
    private val collector: FlowCollector<LocateSiteApiResponse?>,
    private val sequencer: ApiSequencer
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // One parse per upstream string, finished before emission; a null result is forwarded
        // rather than filtered out.
        val output = sequencer.parseAndUpdateGeneralApiResponse(
            value, LocateSiteResponseParser
        )
        collector.emit(output.result)
    }
}
