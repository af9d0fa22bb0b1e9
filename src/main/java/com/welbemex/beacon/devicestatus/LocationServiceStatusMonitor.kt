/*
 * Watches the device's location on/off state and asks Play Services to check location settings
 * when that state changes. A broadcast receiver for provider changes compares the current value
 * with the last one stored in locationEnabled. On a successful settings check, a proximity state
 * update is launched in the given scope. On a failed check, the error is wrapped and passed to the
 * Play Services error handler.
 */
package com.welbemex.beacon.devicestatus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import app.alert.PlayServicesErrorHandler
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.welbemex.beacon.campaign.ProximityServiceStateUpdater
import com.welbemex.beacon.playservicesgeofence.PlayServicesException
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LocationServiceStatusMonitor(
    context: Context,
    internal val coroutineScope: CoroutineScope,
    internal val proximityServiceStateUpdater: ProximityServiceStateUpdater,
    private val playServicesLocationServiceStatusPrompter: PlayServicesErrorHandler
) {

    internal val applicationContext = context.applicationContext

    internal val locationEnabledState = atomic(false)

    // Last known location state, compared on every providers change broadcast
    private var locationEnabled: Boolean = isLocationEnabled()

    /**
     * Supplies the intent filter for lazy, so it is built on first access only.
     */
    private class ProvidersIntentFilterFactory : () -> IntentFilter {

        override fun invoke() =
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
    }

    private inner class BroadcastReceiverFactory : () -> BroadcastReceiver {

        override fun invoke() = LocationProvidersReceiver()
    }

    /**
     * The receiver is created once, on first use, and reused after that.
     */
    internal val broadcastReceiver: BroadcastReceiver by lazy(BroadcastReceiverFactory())

    internal val intentFilter: IntentFilter by lazy(ProvidersIntentFilterFactory())

    internal inner class LocationProvidersReceiver : BroadcastReceiver() {

        override fun onReceive(
            context: Context,
            intent: Intent?
        ) {
            synchronized(locationEnabled) {
                val checkLocation = locationEnabled
                val newValue = isLocationEnabled()

                // Settings are checked only when the value actually flips. For example, stored
                // false and now true triggers a check, while true and true does not.
                if (newValue != checkLocation) {
                    checkLocationSettings()
                }
                // The stored value is updated after the check, so the next broadcast compares
                // against this reading.
                locationEnabled = newValue

            }
        }
    }

    fun isLocationEnabled(): Boolean {
        // If there is no LocationManager, location is reported as disabled.
        val locationManager = applicationContext.getSystemService(LocationManager::class.java) ?: return false
        val enabled: Boolean
        enabled =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                locationManager.isLocationEnabled
            } else {
                val providers = locationManager.getProviders(true)
                providers.contains(
                    LocationManager.GPS_PROVIDER
                ) || providers.contains(
                    LocationManager.NETWORK_PROVIDER
                )
            }
        return enabled
    }

    fun checkLocationSettings() {
        // A default LocationRequest is used, so the check runs against the request's default
        // settings.
        val locationRequest = LocationRequest()
        val builder =
            LocationSettingsRequest.Builder()
                .addLocationRequest(
                    locationRequest
                )

        val client = LocationServices.getSettingsClient(applicationContext)
        val task = client.checkLocationSettings(
            builder.build()
        )

        task.addOnCompleteListener(
            object : OnCompleteListener<LocationSettingsResponse> {
                override fun onComplete(it: Task<LocationSettingsResponse>) {
                    // The complete listener also runs on failure, but it acts only on success.
                    // Failures are handled by the listener below.
                    if (it.isSuccessful) {
                        coroutineScope.launch {
                            proximityServiceStateUpdater.update()
                        }
                    }
                }
            }
        )

        task.addOnFailureListener(
            object : OnFailureListener {
                override fun onFailure(it: Exception) {
                    // The failure is wrapped with the application context before being passed to
                    // the prompter.
                    playServicesLocationServiceStatusPrompter.handleFailure(
                        PlayServicesException(applicationContext, it)
                    )
                }
            }
        )
    }
}
