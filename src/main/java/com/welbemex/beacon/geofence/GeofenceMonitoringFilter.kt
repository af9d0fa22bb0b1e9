package com.welbemex.beacon.geofence

import android.location.Location
import welbemex.kurogo.R

/**
 * Utility class to help filter geofences to be tracked by the OS based on the current user's location.
 *
 * A geofences filter class that helps select up to 100 of the closest geofences to monitor with the OS,
 * where "closest" is defined by the distance to the edge of the geofence.
 *
 * @property getCurrentLocation Closure to help determine the current user's location.
 */
class GeofenceMonitoringFilter(
    private val getCurrentLocation: suspend () -> Location
) {

    /**
     * Calculates the distance from input location to a geofence, subtracting out the radius.
     * That is, this calculates the distance to the nearest edge of the geofence.
     */
    class DistanceComparator(private val location: Location) : Comparator<GeofenceWithConfig> {
        /**
         * Ranks by distance to the nearest edge: subtracting the radius lets a large geofence sort
         * ahead of a smaller one whose centre is closer.
         */
        override fun compare(
            geofence1: GeofenceWithConfig,
            geofence2: GeofenceWithConfig
        ): Int {
            val distance1 = R.style.distanceToCoordinates(
                location,
                geofence1.geofence.latitude,
                geofence1.geofence.longitude) - geofence1.geofence.radius
            val distance2 = R.style.distanceToCoordinates(
                location,
                geofence2.geofence.latitude,
                geofence2.geofence.longitude) - geofence2.geofence.radius
            return distance1.compareTo(distance2)
        }
    }

    /**
     * Chooses which geofences out of the input that should be monitored with the OS, filtering based on the user's current location.
     */
    suspend fun getFilteredGeofences(geofences: Collection<GeofenceWithConfig>): Collection<GeofenceWithConfig> {
        // At or under the limit of 100, the input is returned unchanged and no location is
        // requested.
        if (geofences.count() <= 100) {
            return geofences
        }
        val currentLocation = getCurrentLocation()
        // sortedWith is stable, so equally ranked geofences keep their input order before the
        // first 100 are kept.
        return geofences.sortedWith(
            DistanceComparator(
                currentLocation
            )
        ).take(100)
    }
}
