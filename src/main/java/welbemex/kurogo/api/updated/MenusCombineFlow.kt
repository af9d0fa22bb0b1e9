// combineInternal is published by kotlinx.coroutines but declared internal
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welbemex.kurogo.api.updated

import app.api.models.GeneralApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

/**
 * Emits Unit whenever any source flow emits, once all of them have emitted at least once; the
 * values themselves are discarded.
 */
internal class MenusCombineFlow(
    private val flows: Array<out Flow<GeneralApiResponse.Success>>
) : Flow<Unit> {
    /**
     * combineInternal takes its value buffer from MenusCombineArrayFactory and does its per-update
     * emission through MenusCombineTransform.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) =
        collector.combineInternal(flows, MenusCombineArrayFactory(flows), MenusCombineTransform())
}
