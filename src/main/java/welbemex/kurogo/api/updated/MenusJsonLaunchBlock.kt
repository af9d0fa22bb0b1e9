/*
 * Watches the sequencer's hello state, and for each non-null state fetches the menus JSON from the
 * configured endpoint or the base URL, then sends the result into the producer channel.
 */
package welbemex.kurogo.api.updated

import app.renvitro.RenviTroCreator
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal class MenusJsonLaunchBlock(
    private val sequencer: ApiSequencer,
    private val channel: ProducerScope<String?>
) : suspend (Unit) -> Unit {
    override suspend fun invoke(p1: Unit) {
        // collectLatest cancels an unfinished menus request when a newer hello state arrives, so
        // only results for the latest state are sent.
        sequencer.helloState.filterNotNull().collectLatest {
            val menusUrl = it.apiEndpoints?.menus
                ?: it.baseUrl?.plus("/kurogo/menus.json")
                ?: throw IllegalArgumentException()
            val result = sequencer.runRequest(
                RenviTroCreator.create(menusUrl)!!.externalUrl!!
            )

            channel.send(result)
        }
    }
}
