/*
 * Provides a LocationStream from the fused location provider, with the instance serving as the
 * registered LocationCallback so that removal uses the same object. Updates are requested when the
 * ActiveObservable becomes active and removed when it becomes inactive. The started flag's
 * compare-and-set stops either transition from running twice. From each delivered batch, only the
 * newest location reaches observers.
 */
package app.location3

import android.content.Context
import android.location.Location
import android.os.Looper
import app.observable.ActiveObservable
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.concurrent.atomic.AtomicBoolean

class PlayServicesLocationStream(context: Context, val config: LocationStream.Config) : LocationCallback(),
    LocationStream {

    private val appContext = context.applicationContext
    /**
     * The client is created lazily, on its first use in start or stop, so constructing the stream
     * does not touch Play Services.
     */
    private val client by lazy { LocationServices.getFusedLocationProviderClient(appContext) }
    private val channel = ActiveObservable<Location>()
    /**
     * The request is built once from config: interval and fastestInterval are in milliseconds, and
     * smallestDisplacement is in meters.
     */
    private val locationRequest by lazy {
        LocationRequest.create().apply {
            interval = config.interval
            fastestInterval = config.fastestInterval
            smallestDisplacement = config.minimumDistance
        }
    }

    override fun removeObserver(callback: (Location) -> Unit) {
        channel.removeObserver(callback)
    }

    override fun observe(callback: (Location) -> Unit) {
        channel.observe(callback)
    }

    override fun addSingleUpdateListener(callback: (Location) -> Unit) {
        channel.observeForever(callback)
    }

    private val started = AtomicBoolean(false)
    private val stopped = AtomicBoolean(true)

    @Synchronized
    private fun startLocationUpdates() {
        // Callbacks run on the main looper, so setValue happens on the main thread whichever
        // thread triggered the start.
        client.requestLocationUpdates(locationRequest, this, Looper.getMainLooper())
    }

    private fun stopLocationUpdates() {
        client.removeLocationUpdates(this)
    }

    override fun onLocationResult(result: LocationResult?) {
        // A batch can hold several fixes in time order, and only the last one is published. A null
        // result or an empty list publishes nothing.
        result?.locations?.lastOrNull()?.let {
            channel.setValue(it)
        }
    }

    init {
        channel.onActiveCallback = {
            if (started.compareAndSet(false, true)) {
                startLocationUpdates()
            }
        }
        channel.onInactiveCallback = {
            if (started.compareAndSet(true, false)) {
                stopLocationUpdates()
            }
        }
    }
}
