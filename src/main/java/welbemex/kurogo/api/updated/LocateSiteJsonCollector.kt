package welbemex.kurogo.api.updated

import app.api.models.HelloApiResponse
import i.b.h2.o
import kotlinx.coroutines.flow.FlowCollector

internal class LocateSiteJsonCollector(
    private val sequencer: ApiSequencer,
    private val channel: o<String>,
) : FlowCollector<HelloApiResponse> {
    override suspend fun emit(value: HelloApiResponse) {
        // Each hello response triggers a locatesite send with no extra parameters.
        sendLocateSiteJson(sequencer, channel, value, emptyMap())
    }
}
