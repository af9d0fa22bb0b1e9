/*
 * Narrows a flow of MenusApiResponse values to their userMenuResponse parts, emitting null
 * whenever the upstream value is null; no parsing or sequencer is involved.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenusApiResponse
import app.api.models.UserMenuApiResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A wrapper for user menu data.
 */
class ApiSequencerSpecialMap5(
    private val exec: Flow<MenusApiResponse?>
) : Flow<UserMenuApiResponse?> {
    override suspend fun collect(collector: FlowCollector<UserMenuApiResponse?>) {
        exec.collect(ApiSequencerSpecialMap5Collector(collector))
    }
}
