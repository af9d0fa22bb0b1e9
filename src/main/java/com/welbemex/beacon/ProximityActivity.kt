/*
 * Drives the location permission flow for the beacon plugin and handles intents that carry a
 * proximity message or a Play Services failure. A PermissionGate wraps the lazily resolved
 * dependencies and the UI helper, and its lambda starts the beacon client, enables the plugin and
 * closes the activity. onRequestPermissionsResult stores denial flags in pluginPreferences.
 * onResume reads them to choose between an in-app request and the settings dialog, and
 * ProximityPluginService reads the can-request-again flags to decide on its notification. The
 * launch intent is handled once in onPostResume, and later ones arrive through onNewIntent.
 */
package com.welbemex.beacon

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import app.activityresult.KurogoBaseActivity
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.lifecycle.BeaconException
import com.welbemex.beacon.playservicesgeofence.PlayServicesException
import com.welbemex.imodo.R
import kotlinx.coroutines.launch
import e.j.b.locator.PluginComponent
import e.j.b.locator.ServiceLocator
import app.permission.LocationPermissionUi
import app.permission.PermissionGate
import com.welbemex.beacon.permissions.BackgroundPermissionRequest
import com.welbemex.beacon.permissions.ForegroundPermissionRequest

class ProximityActivity : KurogoBaseActivity() {
    /**
     * True once the launch intent has gone through handleIntent; it is saved and restored across
     * recreation, so the same intent is never processed twice.
     */
    private var handledOriginalIntent = false

    /**
     * Resolved on first use, which also runs init(application) on the component.
     */
    private val dependencies: PluginComponent by lazy {
        ServiceLocator.getComponent(this).apply {
            init(application)
        }
    }
    /**
     * onRequestPermissionsResult compares against the same two resource request codes, so both
     * sides must keep reading one source.
     */
    private val locationPermissionUi: LocationPermissionUi by lazy {
        LocationPermissionUi(
            this,
            resources.getInteger(R.integer.foreground_location_permission_request_code),
            resources.getInteger(R.integer.background_location_permission_request_code),
            ::openAndroidAppSettings
        )
    }
    private val locationPermissionsStateHandler: PermissionGate by lazy {
        PermissionGate(
            dependencies.coroutineScope, dependencies.monitor,
            locationPermissionUi
        ) {
            dependencies.beaconClient.start()
            dependencies.setEnabled(true)
            finish()
        }
    }

    /**
     * Opens this app's page in system settings, where a permission that can no longer be requested
     * in-app can still be granted. Any Throwable from startActivity is caught and dropped.
     */
    private fun openAndroidAppSettings() {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        } catch (t: Throwable) {
        }
    }

    /**
     * The two extras are checked independently, so one intent can both store a session id and
     * report a failure. The failure branch needs the error extra to be a PlayServicesException for
     * the cast.
     */
    private fun handleIntent(intent: Intent) {
        intent.getParcelableExtra<Message>("message")?.let { message ->
            message.content.link?.let { sessionId ->
                dependencies.setSessionId(sessionId)
            }
            finish()
        }

        intent.getStringExtra("action")?.let { action ->
            if (action == "playServicesFailureAction") {
                val error = intent.getParcelableExtra<BeaconException>("error") as PlayServicesException
                dependencies.analytics.handleFailure(error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            handledOriginalIntent =
                savedInstanceState.getBoolean("isHandledOriginalIntent", handledOriginalIntent)
        }
    }

    /**
     * Receives intents while the activity is on top, as createIntent's single-top flag allows.
     * setIntent is not called, so onResume keeps inspecting the original launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleIntent(it) }
    }

    override fun onPostResume() {
        super.onPostResume()
        // The flag is set before handling, so later resumes never handle the launch intent again.
        synchronized(this) {
            if (!handledOriginalIntent) {
                handledOriginalIntent = true
                val intent = this.intent
                handleIntent(intent)
            }
        }
    }

    /**
     * Only denials are recorded, because onResume clears all four keys once the permissions are
     * held. An empty grantResults from a cancelled request gives null, not PERMISSION_DENIED, so
     * nothing is stored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == resources.getInteger(R.integer.foreground_location_permission_request_code)) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_DENIED) {
                val monitor = dependencies.monitor
                // Right after a denial, false means the system no longer shows the prompt, leaving
                // the settings screen as the route.
                val canRequestAgain = locationPermissionUi.activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                val edit = monitor.pluginPreferences.edit()
                edit.putBoolean("locationPermissionDenied", true)
                edit.putBoolean("foregroundCanRequestLocationPermissionAgain", canRequestAgain)
                edit.apply()
            }
        }

        if (requestCode == resources.getInteger(R.integer.background_location_permission_request_code)) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_DENIED) {
                val monitor = dependencies.monitor
                // ACCESS_BACKGROUND_LOCATION exists only from API 29.
                val canRequestAgain = if (Build.VERSION.SDK_INT >= 29) {
                    locationPermissionUi.activity.shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
                } else {
                    false
                }
                val edit = monitor.pluginPreferences.edit()
                edit.putBoolean("backgroundLocationPermissionDenied", true)
                edit.putBoolean("backgroundCanRequestLocationPermissionAgain", canRequestAgain)
                edit.apply()
            }
        }
    }

    override fun onResume() {
        logDebug("onResume()")
        super.onResume()
        val intent = this.intent
        if (intent != null) {
            val message = intent.getParcelableExtra<Message?>("message")
            val action = intent.getStringExtra("action")
            val error = intent.getParcelableExtra<BeaconException?>("error")
            // Opened to deliver a message or an error, not for the permission flow
            if (message != null || action != null || error != null) {
                return
            }
        }

        val handler = locationPermissionsStateHandler
        val monitor = handler.permissionRepository
        // Cleared when there is nothing left to ask for, so the activity closes
        var keepOpen = true
        // Example: locationPermissionDenied true and rationale false make canAskAgain false, so
        // showSettingsDialog runs; a never-denied state launches ForegroundPermissionRequest
        // instead. While the gate is already checking, the activity closes.
        if (!hasForegroundLocationPermission()) {
            if (!handler.isChecking) {
                val denied = monitor.pluginPreferences.getBoolean("locationPermissionDenied", false)
                val canAskAgain = !denied ||
                    handler.locationPermissionUi.activity.shouldShowRequestPermissionRationale(
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                if (canAskAgain) {
                    handler.coroutineScope.launch { ForegroundPermissionRequest(handler).request() }
                } else if (denied) {
                    handler.locationPermissionUi.showSettingsDialog()
                } else {
                    ActivityCompat.requestPermissions(
                        handler.locationPermissionUi.activity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        handler.locationPermissionUi.rationaleRes
                    )
                }
            } else {
                keepOpen = false
            }
        } else if (Build.VERSION.SDK_INT < 29 || hasBackgroundLocationPermission()) {
            // Background location is either not a separate permission here or already granted, so
            // all stored denial state is dropped before the gate's grant handling.
            val edit = monitor.pluginPreferences.edit()
            edit.remove("locationPermissionDenied")
            edit.remove("foregroundCanRequestLocationPermissionAgain")
            edit.remove("backgroundLocationPermissionDenied")
            edit.remove("backgroundCanRequestLocationPermissionAgain")
            edit.apply()
            handler.onPermissionsGranted()
        } else if (!handler.isRequesting) {
            // Same decision as the foreground branch, using the background key and rationale, and
            // reached only on API 29+ while no background request is running.
            val denied = monitor.pluginPreferences.getBoolean("backgroundLocationPermissionDenied", false)
            val canAskAgain = !denied ||
                handler.locationPermissionUi.activity.shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            if (canAskAgain) {
                handler.coroutineScope.launch { BackgroundPermissionRequest(handler).request() }
            } else if (denied) {
                handler.locationPermissionUi.showSettingsDialog()
            } else {
                ActivityCompat.requestPermissions(
                    handler.locationPermissionUi.activity,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    handler.locationPermissionUi.neutralRes
                )
            }
        } else {
            keepOpen = false
        }

        if (!keepOpen) {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isHandledOriginalIntent", handledOriginalIntent)
    }

    companion object {
        /**
         * Builds the intent that the service's permission notification opens, with the splash
         * layout id passed under LayoutResource.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, ProximityActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("LayoutResource", R.layout.splash)
            return intent
        }
    }

}
