/*
 * Supplies a FusedLocationProviderClient for the stream's application context each time this
 * function object is invoked.
 */
package welbemex.kurogo.location

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

class ClientInitializer(
    private val locationStream: PlayServicesLocationStream
) : () -> FusedLocationProviderClient {

    override fun invoke(): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(locationStream.appContext)
    }
}
