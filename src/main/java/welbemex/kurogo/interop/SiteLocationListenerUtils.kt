/*
 * Asks GeoLocator once for a location, waits at most timeoutMillis, then hands the result or null
 * to the callback on the main thread.
 */
package welbemex.kurogo.interop

import android.content.Context
import android.location.Location
import app.location2.LocationResultListener
import app.location4.GeoLocator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object SiteLocationListenerUtils {

    fun requestLocation(
        callback: (Location?) -> Unit,
        context: Context,
        timeoutMillis: Long
    ) {
        MainScope().launch {
            // null when the location request has timed out
            val location: Location? = withTimeoutOrNull(timeoutMillis) {
                // Suspends until the continuation given to the listener is resumed, or until the
                // timeout cancels it.
                suspendCancellableCoroutine<Location?> { cont ->
                    val locator = GeoLocator.getInstance()
                    locator.requestLocation(context, LocationResultListener(cont))
                }
            }
            callback(location)
        }
    }
}
