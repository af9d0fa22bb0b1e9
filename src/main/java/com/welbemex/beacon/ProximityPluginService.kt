/*
 * Keeps the beacon client running in a sticky service when location permissions allow it, and
 * otherwise prompts the user with a notification. onCreate and every onStartCommand run
 * startOrStopForegroundLocation. It reads the granted permissions plus the can-request-again flags
 * that ProximityActivity stores. It then either posts a notification opening ProximityActivity and
 * stops the service, or cancels that notification and starts the client when background location
 * is held. onCreate also watches settings to schedule a message-update job, and onDestroy disables
 * the plugin and stops the client.
 */
package com.welbemex.beacon

import android.Manifest
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import kgo.core.binding.LocalBinder
import com.welbemex.imodo.R
import kotlinx.coroutines.isActive
import welbemex.kurogo.application.AppConfig
import app.lifecycle.JobSchedulerHelper
import e.j.b.locator.PluginComponent
import e.j.b.locator.ServiceLocator

class ProximityPluginService : Service() {
    private val dependencies: PluginComponent by lazy {
        ServiceLocator.getComponent(this).apply {
            init(application)
        }
    }

    /**
     * Runs at construction, before onCreate: debug output is discarded and errors go to Log.e.
     */
    init {
        debugLogger = SilentErrorHandler
        errorLogger = LogErrorHandler
    }

    private fun startOrStopForegroundLocation() {
        logDebug(
            "onStart(), hasForegroundLocationPermission(): ${
                hasPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }"
        )
        dependencies.register(this)
        (dependencies.pluginService as ProximityPluginServiceController).runState =
            ServiceLifecycle.RunState.RUNNING_IN_BACKGROUND

        val monitor = dependencies.monitor
        val hasForegroundLocationPermission =
            hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        // The flags default to true, so a missing foreground permission leads to the notification
        // before any denial is recorded.
        val canRequestLocationPermissionAgain =
            monitor.pluginPreferences
                .getBoolean("foregroundCanRequestLocationPermissionAgain", true)
        val hasBackgroundLocationPermission = hasBackgroundLocationPermission()
        val canRequestBackgroundPermissionAgain =
            if (Build.VERSION.SDK_INT >= 29) {
                monitor.pluginPreferences
                    .getBoolean("backgroundCanRequestLocationPermissionAgain", true)
            } else {
                false
            }

        // Example: foreground granted, background missing and
        // backgroundCanRequestLocationPermissionAgain stored false make both clauses false, so the
        // notification is cancelled and the client stays stopped.
        if ((!hasForegroundLocationPermission && canRequestLocationPermissionAgain) ||
            (hasForegroundLocationPermission && !hasBackgroundLocationPermission && canRequestBackgroundPermissionAgain)
        ) {
            val appContext = applicationContext
            val intent = ProximityActivity.createIntent(appContext)
            val requestCode =
                appContext.resources.getInteger(R.integer.location_permission_notification_start_activity_request_code)
            val appName = AppConfig.getAppName()
            val title = appContext.getString(R.string.location_permission_title_format, appName)
            val message = appContext.getString(R.string.location_permission_action)

            showNotification(
                appContext,
                intent,
                requestCode,
                R.id.location_permission_notification_id,
                title,
                message,
                title
            )
            // After posting, the service stops itself, and runState returns to STOPPED, replacing
            // the RUNNING_IN_BACKGROUND set above.
            stopService(Intent(this, ProximityPluginService::class.java))
            (dependencies.pluginService as ProximityPluginServiceController).runState =
                ServiceLifecycle.RunState.STOPPED
        } else {
            // Uses the same null tag and id as the posting, so a leftover prompt disappears once
            // it no longer applies.
            NotificationManagerCompat.from(applicationContext)
                .cancel(null, R.id.location_permission_notification_id)

            if (hasBackgroundLocationPermission()) {
                logDebug(
                    "...onStart(), applicationCoroutineScope.isActive: ${dependencies.coroutineScope.isActive}"
                )
                logDebug("...onStart(), calling CampaignManager.start()")
                dependencies.beaconClient.start()
                dependencies.setEnabled(true)
            } else {
                logDebug(
                    "...onStart(), not starting CampaignManager because location permission is unobtainable"
                )
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return LocalBinder(this)
    }

    override fun onCreate() {
        super.onCreate()
        logDebug("onCreate()")
        // Only the presence of the update_proximity_messages key matters. Each such emission
        // schedules UpdateMessagesService under a fixed job id.
        dependencies.observeSettings().observe { actions ->
            if (actions.containsKey("update_proximity_messages")) {
                val applicationContext = this.applicationContext
                JobSchedulerHelper(applicationContext).scheduleJob(
                    UpdateMessagesService::class.java,
                    JobSchedulerHelper.JobIdConfig(R.id.update_messages_service_job_scheduler_id)
                )
            }
        }
        startOrStopForegroundLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The plugin is disabled before the client is stopped.
        dependencies.setEnabled(false)
        dependencies.beaconClient.stop()
        dependencies.stopService()
        (dependencies.pluginService as ProximityPluginServiceController).runState =
            ServiceLifecycle.RunState.STOPPED
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug("onStartCommand()")
        startOrStopForegroundLocation()
        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY
    }

    private object SilentErrorHandler : (Any, String?, Throwable?) -> Unit {
        override fun invoke(source: Any, message: String?, exception: Throwable?) {
            // Builds the tag and discards it, so debug messages produce no output.
            MessageFormatter(source, "Proximity")
        }
    }

    private object LogErrorHandler : (Any, String?, Throwable?) -> Unit {
        override fun invoke(source: Any, message: String?, exception: Throwable?) {
            Log.e(MessageFormatter(source, "Proximity"), message, exception)
        }
    }

    private object MessageFormatter : (Any, String?) -> String {
        override fun invoke(source: Any, prefixTag: String?): String {
            // The tag is the simple class name with lowercase vowels and y removed, after a
            // Proximity prefix, cut to the 23-character log tag limit. Example:
            // ProximityPluginService gives PrxmtPlgnSrvc, and Proximity, a space and that make
            // exactly 23 characters.
            val tag = source::class.java.simpleName.replace("[aeiouy]*".toRegex(), "")
            return "${
            if (prefixTag != null) {
                "$prefixTag "
            } else {
                ""
            }
            }$tag".take(23)
        }

    }
}
