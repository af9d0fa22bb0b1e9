/*
 * Supplies the null-filled buffer, with one slot per source flow, that combineInternal fills with
 * each flow's latest value.
 */
package welbemex.kurogo.api.updated

import app.api.models.GeneralApiResponse
import kotlinx.coroutines.flow.Flow

internal class MenusCombineArrayFactory(
    private val flows: Array<out Flow<GeneralApiResponse.Success>>
) : () -> Array<GeneralApiResponse.Success?> {
    override operator fun invoke(): Array<GeneralApiResponse.Success?> =
        arrayOfNulls(flows.size)
}
