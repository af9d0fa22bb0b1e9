package welbemex.kurogo.api.updated

import i.b.h2.o

internal class LocateSiteJsonTask(
    private val sequencer: ApiSequencer,
    private val channel: o<String>,
) {
    suspend fun run() {
        // Suspends until newRequests completes; each accepted request triggers sendLocateSiteJson.
        sequencer.newRequests.collect(LocateSiteRequestFilter(LocateSiteRequestCollector(sequencer, channel)))
    }
}
