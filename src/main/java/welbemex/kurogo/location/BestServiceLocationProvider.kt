/*
 * Supplies location updates from one of two backends, chosen each time the returned flow is
 * collected. Google Play Services availability is checked against the application context, and on
 * success the Play Services provider's flow is relayed; if that flow fails, relaying switches to
 * the LocationManager provider's flow. Both backends are built lazily on first use, then reused,
 * and share the lifecycle monitor and activity-result flow.
 */
package welbemex.kurogo.location

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import app.activityresult.ActivityResult

import app.location3.LocationFlowSource
import app.location3.LocationResult2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect

import welbemex.kurogo.activity.ActivityLifecycleMonitor
import welbemex.kurogo.activity.EnableLocationServiceRequester

class BestServiceLocationProvider(
    context: Context,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val activityResult: Flow<ActivityResult>,
) : LocationFlowSource {
    /**
     * Only the application context is kept, and it serves solely the availability check.
     */
    private val appContext = context.applicationContext

    private val playServicesProvider by lazy {
        PlayServicesLocationProvider(activityLifecycleMonitor, activityResult)
    }

    private val locationManagerProvider by lazy {
        // Lets the LocationManager backend ask to enable location services through the current
        // activity.
        val requester = EnableLocationServiceRequester(
            activityResult,
            activityLifecycleMonitor::getActivity,
        )
        LocationManagerLocationProvider(activityLifecycleMonitor, requester::enableLocationService)
    }

    // Prefers Play Services; falls back to the LocationManager provider when Play Services
    // is unavailable or its location flow fails.
    override fun observeLocations(locationRequestConfig: LocationRequestConfig): Flow<LocationResult2> =
        channelFlow {
            // Runs per collection, so each collector gets a fresh availability check.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) == ConnectionResult.SUCCESS) {
                playServicesProvider.observeLocations(locationRequestConfig)
                    .catch {
                        locationManagerProvider.observeLocations(locationRequestConfig).collect { send(it) }
                    }
                    .collect { send(it) }
            } else {
                locationManagerProvider.observeLocations(locationRequestConfig).collect { send(it) }
            }
        }
}
