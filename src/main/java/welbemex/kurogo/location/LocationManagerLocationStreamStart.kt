/*
 * Starts updates for a LocationManagerLocationStream, preferring GPS over the network provider. It
 * does nothing when neither provider is present or the manager is null.
 */
package welbemex.kurogo.location

import android.location.LocationManager
import android.os.Looper
import app.location3.LocationManagerLocationStream

class LocationManagerLocationStreamStart(
    private val receiver: LocationManagerLocationStream
) : () -> Unit {

    override fun invoke() {
        val providers = receiver.locationManager?.allProviders ?: emptyList()
        // With no manager the provider list is empty, so the call returns here.
        val provider = when {
            providers.contains(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            providers.contains(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> null
        } ?: return
        // compareAndSet lets only the first caller that reaches this point register the stream as
        // a listener.
        if (receiver.started.compareAndSet(false, true)) {
            // The manager is read again here and null-checked before use.
            val locationManager = receiver.locationManager
            if (locationManager != null) {
                val config = receiver.config
                locationManager.requestLocationUpdates(
                    provider, config.interval, config.minimumDistance, receiver, Looper.getMainLooper()
                )
            }
        }
    }

}
