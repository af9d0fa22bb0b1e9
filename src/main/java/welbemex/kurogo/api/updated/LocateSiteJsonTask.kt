/*
 * Feeds each LocateSiteApiRequest from the sequencer's request stream into
 * LocateSiteRequestCollector.
 */
package welbemex.kurogo.api.updated

import kotlinx.coroutines.channels.SendChannel

internal class LocateSiteJsonTask(
    private val sequencer: ApiSequencer,
    private val channel: SendChannel<String?>,
) {
    /**
     * Suspends until the newRequests flow completes.
     */
    suspend fun run() {
        sequencer.newRequests.collect(LocateSiteRequestFilter(LocateSiteRequestCollector(sequencer, channel)))
    }
}
