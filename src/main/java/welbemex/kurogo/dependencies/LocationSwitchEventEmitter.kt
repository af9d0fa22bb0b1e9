/*
 * Suspending action that emits its fixed API event into the dependencies' location switch events.
 */
package welbemex.kurogo.dependencies

import app.api.models.ApiBase
import kotlinx.coroutines.CoroutineScope

class LocationSwitchEventEmitter(
    private val dependencies: EntryPointDependenciesImpl,
    private val event: ApiBase,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The coroutine scope passed in is not used.
     */
    override suspend fun invoke(it: CoroutineScope) =
        dependencies.locationSwitchEvents.emit(event)
}
