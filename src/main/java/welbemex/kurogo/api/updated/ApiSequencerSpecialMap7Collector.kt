package welbemex.kurogo.api.updated

import app.api.models.SiteConfigApiResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that hands the received string-formatted API response
 * data to the [ApiSequencer], and then emits the result of that routine.
 */
class ApiSequencerSpecialMap7Collector(
    private val collector: FlowCollector<SiteConfigApiResponse?>,
    private val sequencer: ApiSequencer
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A new SiteConfigResponseParser bound to the same sequencer is built per value;
        // parsing completes before the result, possibly null, is emitted.
        val output = sequencer.parseAndUpdateGeneralApiResponse(
            value, SiteConfigResponseParser(sequencer)
        )
        collector.emit(output.result)
    }
}
