/*
 * Turns LocationManager updates into a Flow of LocationResult2 values, one pipeline per
 * collection. Each collection waits for an activity from the lifecycle monitor and maps the
 * requested accuracy to a provider. It then checks that the manager exists, that the provider is
 * present and that it is enabled. A failed check emits one Failure and ends the flow. Otherwise a
 * listener on the main looper feeds a callbackFlow, updates pause and resume with the monitor's
 * activity state, and results pass through collectWithTimeout.
 */
package welbemex.kurogo.location

import android.annotation.SuppressLint
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import app.location3.LocationFlowSource
import app.location3.LocationListenerAdapter
import app.location3.LocationResult2
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.collectWithTimeout

/**
 * A [LocationFlowSource] that uses [LocationManager] to request location updates.
 */

class LocationManagerLocationProvider(
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val requestEnableLocationService: suspend (LocationManager, String) -> Boolean
) : LocationFlowSource {

    @SuppressLint("MissingPermission")
    @ExperimentalCoroutinesApi
    override fun observeLocations(locationRequestConfig: LocationRequestConfig): Flow<LocationResult2> {
        return flow {
            val activity = activityLifecycleMonitor.awaitActivity()
            val locationManager = ContextCompat.getSystemService(activity, LocationManager::class.java)
            // UNSPECIFIED uses the passive provider, which only receives fixes that other requests
            // produce. LOW and MEDIUM both resolve to the network provider.
            val locationProvider = when (locationRequestConfig.accuracy) {
                LocationRequestConfig.Accuracy.UNSPECIFIED -> LocationManager.PASSIVE_PROVIDER
                LocationRequestConfig.Accuracy.LOW -> LocationManager.NETWORK_PROVIDER
                LocationRequestConfig.Accuracy.MEDIUM -> LocationManager.NETWORK_PROVIDER
                LocationRequestConfig.Accuracy.HIGH -> LocationManager.GPS_PROVIDER
            }

            // The provider is picked before this check because the mapping does not depend on the
            // manager.
            if (locationManager == null) {
                emit(LocationResult2.Failure(RequestLocationException.LocationManagerUnavailable))
                return@flow
            }

            // For example, a HIGH request on a device without GPS fails here, and the failure
            // lists the providers the device does have.
            if (!locationManager.allProviders.contains(locationProvider)) {
                emit(LocationResult2.Failure(RequestLocationException.LocationProviderUnavailable(locationProvider, locationManager.allProviders)))
                return@flow
            }

            // If the suspend prompt returns true, the flow continues without checking
            // isProviderEnabled again.
            if (!locationManager.isProviderEnabled(locationProvider)) {
                // Prompt user to enable location services
                if (!requestEnableLocationService(locationManager, locationProvider)) {
                    emit(LocationResult2.Failure(RequestLocationException.UserDeniedEnablingLocationService))
                    return@flow
                }
            }

            val locationUpdates = callbackFlow {
                val locationListener = LocationListenerAdapter({
                    // Null locations are dropped. trySend does not suspend, so the main-looper
                    // callback never waits on the collector.
                    it?.let { trySend(LocationResult2.Success(it)) }
                }, null, null, null)

                val propertyChangedCallback = object : Observable.OnPropertyChangedCallback() {
                    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                        // Resume or pause updates when the monitor's observed state changes
                        if (propertyId == 1) {
                            if (activityLifecycleMonitor.isActivityStarted()) {
                                locationManager.requestLocationUpdates(locationProvider, locationRequestConfig.intervalMillis, locationRequestConfig.minimumDistanceMeters, locationListener, Looper.getMainLooper())
                            } else {
                                locationManager.removeUpdates(locationListener)
                            }
                        }
                    }
                }

                // The first request is made before the callback is attached. Updates therefore
                // start whatever the activity's current state is.
                locationManager.requestLocationUpdates(locationProvider, locationRequestConfig.intervalMillis, locationRequestConfig.minimumDistanceMeters, locationListener, Looper.getMainLooper())
                activityLifecycleMonitor.addOnPropertyChangedCallback(propertyChangedCallback)

                // awaitClose keeps the callbackFlow open until the collector cancels. It then
                // detaches the callback before removing updates, so a late state change cannot
                // re-register the listener.
                awaitClose {
                    activityLifecycleMonitor.removeOnPropertyChangedCallback(propertyChangedCallback)
                    locationManager.removeUpdates(locationListener)
                }
            }

            // Each result is re-emitted downstream, and the second handler emits a Timeout failure
            // using timeoutMillis.
            locationUpdates.collectWithTimeout(
                locationRequestConfig.timeoutMillis,
                { emit(it) },
                { emit(LocationResult2.Failure(RequestLocationException.Timeout)) }
            )
        }
    }
}
