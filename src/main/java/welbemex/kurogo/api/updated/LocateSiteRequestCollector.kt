/*
 * Turns each locate-site request into a send of locate-site JSON, reusing the latest hello
 * response the sequencer holds.
 */
package welbemex.kurogo.api.updated

import app.api.models.LocateSiteApiRequest
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

internal class LocateSiteRequestCollector(
    private val sequencer: ApiSequencer,
    private val channel: SendChannel<String?>,
) : FlowCollector<LocateSiteApiRequest> {
    override suspend fun emit(value: LocateSiteApiRequest) {
        // If no hello response is stored yet, the request is dropped, not queued.
        val helloValue = sequencer.helloState.value ?: return
        // Null params become an empty map, which matches what a hello-triggered locate sends.
        val params = value.params?.let { sequencer.toRequestParams(it) }
            ?: emptyMap()
        sendLocateSiteJson(
            sequencer,
            channel,
            helloValue,
            params
        )
    }
}
