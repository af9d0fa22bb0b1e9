/*
 * Watches the sequencer's stream of new requests and passes each HelloApiRequest through
 * HelloRequestFilter to a HeadersCollector that uses this task's channel.
 */
package welbemex.kurogo.api.updated

import app.api.models.EndpointState
import app.api.models.HelloApiResponse
import kotlinx.coroutines.channels.SendChannel
import welbemex.kurogo.api.updated.ApiSequencer.HeadersCollector

internal class HelloCollectTask(
    private val sequencer: ApiSequencer,
    private val channel: SendChannel<String?>,
) {
    /**
     * Suspends for as long as newRequests keeps emitting, and returns only if that flow completes.
     */
    suspend fun run() {
        sequencer.newRequests.collect(HelloRequestFilter(HeadersCollector(sequencer, channel)))
    }
}
