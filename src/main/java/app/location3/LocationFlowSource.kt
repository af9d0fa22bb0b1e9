/*
 * Turns a LocationRequestConfig into a flow of success or failure location results.
 */
package app.location3

import kotlinx.coroutines.flow.Flow
import welbemex.kurogo.location.LocationRequestConfig

interface LocationFlowSource {
    fun observeLocations(
        config: LocationRequestConfig,
    ): Flow<LocationResult2>
}
