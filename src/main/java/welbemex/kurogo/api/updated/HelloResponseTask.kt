package welbemex.kurogo.api.updated

import app.pagerefresh.SiteRequest
import app.api.models.EndpointState
import app.api.models.HelloApiResponse
import i.b.h2.o

internal class HelloResponseTask(
    private val channel: o<EndpointState<HelloApiResponse>>,
    private val sequencer: ApiSequencer,
) {
    suspend fun run(response: SiteRequest) {
        // Only baseUrl is taken from the site request; other fields are ignored.
        sendHelloRequest(channel, sequencer, response.baseUrl)
    }
}
