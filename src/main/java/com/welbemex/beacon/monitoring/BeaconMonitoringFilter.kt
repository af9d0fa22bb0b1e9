package com.welbemex.beacon.monitoring

import android.location.Location
import app.beacon.model.Beacon
import welbemex.kurogo.R

/**
 * This class can be used to filter the set of beacons to be monitored. Currently, the filter supports
 * sorting by location (closest beacons).
 */
class BeaconMonitoringFilter(private val getCurrentLocation: suspend () -> Location) {
    /**
     * Nullable only to satisfy Comparator; elements come from a non-null Collection<Beacon>.
     */
    private class DistanceComparator(private val location: Location) : Comparator<Beacon> {
        override fun compare(o1: Beacon?, o2: Beacon?): Int {
            // compare beacons by their distance from the location
            val distanceLeft =
                R.style.distanceToCoordinates(location, o1!!.latitude, o1.longitude)
            val distanceRight =
                R.style.distanceToCoordinates(location, o2!!.latitude, o2.longitude)
            // Stable sort: equal distances keep input order.
            return compareValues(distanceLeft, distanceRight)
        }
    }

    internal suspend fun getFilteredBeacons(beacons: Collection<Beacon>): Collection<Beacon> {
        // Up to 50 beacons pass unchanged and no location is requested; larger sets keep the 50
        // closest.
        if (beacons.size <= 50) {
            return beacons
        }

        val location = getCurrentLocation.invoke()

        // keep the closest beacons
        return beacons.sortedWith(DistanceComparator(location)).take(50)
    }
}
