/*
 * Starts a hello request against a SiteRequest's base URL, using this task's channel and
 * sequencer.
 */
package welbemex.kurogo.api.updated

import app.pagerefresh.SiteRequest
import app.api.models.EndpointState
import app.api.models.HelloApiResponse
import kotlinx.coroutines.channels.SendChannel

internal class HelloResponseTask(
    private val channel: SendChannel<String?>,
    private val sequencer: ApiSequencer,
) {
    /**
     * Only baseUrl is read from response; the rest of the SiteRequest is ignored.
     */
    suspend fun run(response: SiteRequest) {
        helloRequest(channel, sequencer, response.baseUrl)
    }
}
