/*
 * Implements the platform LocationListener by passing each event to the matching nullable
 * callback. When a callback is null, that event is simply dropped, so callers supply only the
 * handlers they care about.
 */
package app.location3

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

/**
 * Forwards [LocationListener] events to optional callbacks.
 */
internal class LocationListenerAdapter(
    private val onLocation: ((Location) -> Unit)?,
    private val onStatus: ((provider: String?, status: Int, extras: Bundle?) -> Unit)?,
    private val onProviderEnabled: ((provider: String) -> Unit)?,
    private val onProviderDisabled: ((provider: String) -> Unit)?
) : LocationListener {
    override fun onLocationChanged(location: Location) {
        onLocation?.invoke(location)
    }

    override fun onProviderDisabled(provider: String) {
        onProviderDisabled?.invoke(provider)
    }

    override fun onProviderEnabled(provider: String) {
        onProviderEnabled?.invoke(provider)
    }

    /**
     * Unlike the other events, the provider and extras arrive nullable here and are forwarded
     * unchanged.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        onStatus?.invoke(provider, status, extras)
    }

}
