/*
 * Provides a LocationStream from the platform LocationManager's GPS provider and pushes each fix
 * into an ActiveObservable that observers read. GPS updates are requested when the observable
 * reports that it became active, and removed when it becomes inactive. The started flag's
 * compare-and-set lets each transition run only once, even if a callback repeats. The instance is
 * itself the registered LocationListener, so removeUpdates(this) must receive this same object.
 */
package app.location3

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import app.observable.ActiveObservable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Location stream backed by the platform [LocationManager], used when Play Services is unavailable.
 */
class LocationManagerLocationStream(context: Context, val config: LocationStream.Config) : LocationStream,
    LocationListener {

    /**
     * Holding the application context keeps the stream from retaining an Activity or other
     * short-lived context.
     */
    private val appContext = context.applicationContext
    private val channel = ActiveObservable<Location>()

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
        // The platform gates delivery by config.interval in milliseconds and
        // config.minimumDistance in meters.
        locationManager?.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            config.interval, config.minimumDistance, this
        )
    }

    private fun stopLocationUpdates() {
        locationManager?.removeUpdates(this)
    }


    /**
     * This is looked up on every access; a null manager turns both start and stop into silent
     * no-ops.
     */
    private val locationManager: LocationManager?
        get() = appContext.getSystemService(LocationManager::class.java)

    override fun onLocationChanged(location: Location) {
        channel.setValue(location)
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
