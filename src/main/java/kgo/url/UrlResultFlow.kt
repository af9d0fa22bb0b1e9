/*
 * Holds a shared flow of RenviTroResult: code in this module emits into resultChannel, and
 * collectors read the read-only resultFlow.
 */
package kgo.url

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class UrlResultFlow(val coroutineScope: CoroutineScope) {
    internal val resultChannel = MutableSharedFlow<RenviTroResult>()
    val resultFlow = resultChannel.asSharedFlow()
}
