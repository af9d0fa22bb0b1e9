/*
 * Registers the stream to receive its client's location updates on the main looper.
 */
package welbemex.kurogo.location

import android.annotation.SuppressLint
import android.os.Looper

class StartLocationService(
    private val locationStream: PlayServicesLocationStream
) : () -> Unit {

    @SuppressLint("MissingPermission")
    override fun invoke() {
        // Only the caller that flips started from false to true registers, so repeated calls don't
        // register twice.
        if (locationStream.started.compareAndSet(false, true)) {
            locationStream.client
                .requestLocationUpdates(
                    locationStream.locationRequest,
                    locationStream,
                    Looper.getMainLooper()
                )
        }
    }
}
