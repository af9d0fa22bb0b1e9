/*
 * Builds a fresh LocationRequest on each invoke, passing the stream config's accuracy, interval
 * and fastest interval, in that order, to three calls on it.
 */
package welbemex.kurogo.location

import com.google.android.gms.location.LocationRequest

class LocationRequestInitializer(
    private val locationStream: PlayServicesLocationStream
) : () -> LocationRequest {

    override fun invoke(): LocationRequest {
        return LocationRequest().apply {
            f(locationStream.config.accuracy)
            e(locationStream.config.intervalMillis)
            j(locationStream.config.fastestIntervalMillis)
        }
    }
}
