/*
 * Chooses one concrete LocationStream at construction by asking GoogleApiAvailability whether Play
 * Services is usable. It then forwards every observe, remove and listener call to that stream. Any
 * result other than SUCCESS, such as an update being required or the service being disabled, falls
 * back to the LocationManager-based stream.
 */
package app.location3

import android.content.Context
import android.location.Location
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class LocationStreamSelector(context: Context, config: LocationStream.Config = defaultConfig) : LocationStream {

    companion object {
        /**
         * The defaults are a 60 s interval, a 10 s fastest interval and a 500 m minimum distance.
         */
        val defaultConfig = LocationStream.Config(
            interval = 60_000L,
            fastestInterval = 10_000L,
            minimumDistance = 500f
        )
    }

    private val stream: LocationStream = GoogleApiAvailability.getInstance().let { api ->
        when (api.isGooglePlayServicesAvailable(context)) {
            ConnectionResult.SUCCESS -> PlayServicesLocationStream(context, config)
            else -> LocationManagerLocationStream(context, config)
        }
    }

    override fun observe(callback: (Location) -> Unit) {
        stream.observe(callback)
    }

    override fun removeObserver(callback: (Location) -> Unit) {
        stream.removeObserver(callback)
    }

    override fun addSingleUpdateListener(callback: (Location) -> Unit) {
        stream.addSingleUpdateListener(callback)
    }

}
