package welbemex.kurogo.location

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import app.util.PermissionUtils
import app.location3.LocationFlowSource
import app.location3.LocationResult2
import app.location3.PermissionForwarder

/**
 * Launches a dialog to prompt the user to grant foreground location permission if it has not
 * already been granted, emits a failure if the user denies it, and otherwise
 * forwards location operations to the decorated location provider.
 */
class RequestForegroundLocationPermissionLocationProvider(
    private val innerLocationProvider: LocationFlowSource,
    private val getActivity: suspend () -> AppCompatActivity
) : LocationFlowSource {
    /**
     * Pending answer to the permission prompt; while set, later collectors wait on it instead of
     * prompting again.
     */
    internal var permissionResult: CompletableDeferred<Boolean>? = null

    override fun observeLocations(locationRequestConfig: LocationRequestConfig): Flow<LocationResult2> {
        return channelFlow {
            // Emit a failure if the user denies foreground location permission.
            val activity = getActivity()
            // Only fine location is checked; when already granted, results pass straight through.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Locking makes concurrent collectors share one deferred, so the prompt is
                // launched at most once per pending request.
                val granted = synchronized(this@RequestForegroundLocationPermissionLocationProvider) {
                    val permissionResult = permissionResult ?: CompletableDeferred<Boolean>()
                        .also {
                            this@RequestForegroundLocationPermissionLocationProvider.permissionResult = it
                            PermissionUtils.requestPermission(
                                activity,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                PermissionForwarder(this@RequestForegroundLocationPermissionLocationProvider, it)
                            )
                        }
                    permissionResult
                }.await()
                // On denial, emit a single failure and finish without starting the inner provider.
                if (!granted) {
                    send(LocationResult2.Failure(RequestLocationException.UserDeniedForegroundLocationPermission))
                    return@channelFlow
                }
            }
            // Forward every inner result unchanged until the inner flow completes.
            innerLocationProvider
                .observeLocations(locationRequestConfig)
                .collect { send(it) }
        }
    }
}
