package welbemex.kurogo.api.updated

import app.api.models.EndpointState
import app.api.models.HelloApiResponse
import i.b.h2.o

internal class HelloCollectTask(
    private val sequencer: ApiSequencer,
    private val channel: o<EndpointState<HelloApiResponse>>,
) {
    suspend fun run() {
        // Suspends until newRequests completes; only HelloApiRequest values reach
        // HeadersCollector.
        sequencer.newRequests.collect(HelloRequestFilter(HeadersCollector(sequencer, channel)))
    }
}
