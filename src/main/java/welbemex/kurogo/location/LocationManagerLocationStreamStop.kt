/*
 * Stops a LocationManagerLocationStream by removing it as a listener, and does nothing when its
 * manager is null.
 */
package welbemex.kurogo.location

import app.location3.LocationManagerLocationStream

class LocationManagerLocationStreamStop(
    private val receiver: LocationManagerLocationStream
) : () -> Unit {

    override fun invoke() {
        receiver.locationManager?.removeUpdates(receiver)
    }

}
