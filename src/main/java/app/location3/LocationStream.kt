/*
 * An observable of Location that adds one more listener registration, plus request timing and
 * distance settings in Config.
 */
package app.location3

import android.location.Location
import app.observable.Observable

interface LocationStream : Observable<Location> {

    fun addSingleUpdateListener(callback: (Location) -> Unit)

    data class Config(
        val interval: Long,
        val fastestInterval: Long,
        val minimumDistance: Float
    )
}
