package welbemex.kurogo.api.updated

import app.api.models.SitesApiResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that hands the received string-formatted API response
 * data to the [ApiSequencer], and then emits the result of that routine.
 */
class ApiSequencerSpecialMap8Collector(
    private val collector: FlowCollector<SitesApiResponse?>,
    private val sequencer: ApiSequencer
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Parsing completes before emitting, so each upstream string yields exactly one downstream
        // value, null included.
        val output = sequencer.parseAndUpdateGeneralApiResponse(
            value, ApiSequencerSitesLambda
        )
        collector.emit(output.result)
    }
}
