/*
 * Declares the most recently known location and a suspending call that returns a Location.
 */
package app.location3

import android.location.Location

interface LocationFetcher {
    val lastLocation: Location?
    suspend fun awaitLocation() : Location
}
