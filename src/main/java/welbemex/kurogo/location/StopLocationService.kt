/*
 * Unregisters the stream, but only on the call that flips started from true to false.
 */
package welbemex.kurogo.location

class StopLocationService(
    private val locationStream: PlayServicesLocationStream
) : () -> Unit {

    override fun invoke() {
        if (locationStream.started.compareAndSet(true, false)) {
            locationStream
                .client
                .removeLocationUpdates(locationStream)
        }
    }
}
