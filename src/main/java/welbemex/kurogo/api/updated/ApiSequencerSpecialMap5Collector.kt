package welbemex.kurogo.api.updated

import app.api.models.MenusApiResponse
import app.api.models.UserMenuApiResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that transforms the container [MenusApiResponse]
 * into its user menu data.
 */
class ApiSequencerSpecialMap5Collector(
    private val collector: FlowCollector<UserMenuApiResponse?>
) : FlowCollector<MenusApiResponse?> {
    override suspend fun emit(value: MenusApiResponse?) {
        // A null container emits null rather than being skipped, keeping one output per input.
        collector.emit(value?.userMenuResponse)
    }
}
