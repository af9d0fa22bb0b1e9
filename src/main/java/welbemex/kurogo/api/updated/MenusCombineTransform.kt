/*
 * Combine transform that ignores the array of latest values and emits exactly one Unit for each
 * combined update.
 */
package welbemex.kurogo.api.updated

import app.api.models.GeneralApiResponse
import kotlinx.coroutines.flow.FlowCollector

internal class MenusCombineTransform : suspend (FlowCollector<Unit>, Array<out
        GeneralApiResponse.Success>) -> Unit {
    override suspend fun invoke(
        p1: FlowCollector<Unit>,
        p2: Array<out GeneralApiResponse.Success>
    ): Unit = p1.emit(Unit)
}
