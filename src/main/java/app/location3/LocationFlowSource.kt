package app.location3

import i.b.j2.b_2
import welbemex.kurogo.location.LocationRequestConfig

interface LocationFlowSource {
    /**
     * Each result carries either a location or the request error.
     */
    fun observeLocations(
        config: LocationRequestConfig,
    ): b_2<LocationResult2>
}
