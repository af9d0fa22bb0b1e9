/*
 * Collects hello responses and, for each one, sends the locate-site JSON through the shared
 * sequencer and channel.
 */
package welbemex.kurogo.api.updated

import app.api.models.HelloApiResponse
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector

internal class LocateSiteJsonCollector(
    private val sequencer: ApiSequencer,
    private val channel: SendChannel<String?>,
) : FlowCollector<HelloApiResponse> {
    override suspend fun emit(value: HelloApiResponse) {
        // An empty map is passed as params, so a locate triggered by hello carries no request
        // parameters.
        sendLocateSiteJson(sequencer, channel, value, emptyMap())
    }
}
