package com.welbemex.beacon

import android.Manifest
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import app.common.binder.UrlBinder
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
     * Debug output is routed to a handler that writes nothing. Errors go to Log.e.
     */
    init {
        debugLogger = SilentErrorHandler
        errorLogger = LogErrorHandler
    }

    /**
     * Runs on create and on every start command. If a permission can still be requested, it posts
     * a notification that opens ProximityActivity and stops the service. Otherwise it clears that
     * notification.
     */
    private fun startOrStopForegroundLocation() {
        logDebug(
            this, "onStart(), hasForegroundLocationPermission(): ${
                hasPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }"
        )
        dependencies.register(this)
        (dependencies.getPluginService() as ProximityPluginServiceController).runState =
            PluginServiceStatus.RunState.RUNNING_IN_BACKGROUND

        val monitor = dependencies.getMonitor()
        val hasForegroundLocationPermission =
            hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        // Defaults to true, so the prompt is shown until ProximityActivity records a denial
        // without a rationale.
        val canRequestLocationPermissionAgain =
            monitor.getPluginPreferences()
                .getBoolean("foregroundCanRequestLocationPermissionAgain", true)
        val hasBackgroundLocationPermission = hasBackgroundLocationPermission(this)
        val canRequestBackgroundPermissionAgain =
            if (Build.VERSION.SDK_INT >= 29) {
                monitor.getPluginPreferences()
                    .getBoolean("backgroundCanRequestLocationPermissionAgain", true)
            } else {
                false
            }

        // The prompt is shown when fine location is missing and can be asked for, or when fine
        // location is held but background location is missing and can be asked for.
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
            // Stops this service and marks the controller STOPPED, so nothing scans until the user
            // acts on the notification.
            stopService(Intent(this, ProximityPluginService::class.java))
            (dependencies.getPluginService() as ProximityPluginServiceController).runState =
                PluginServiceStatus.RunState.STOPPED
        } else {
            NotificationManagerCompat.from(applicationContext)
                .cancel(null, R.id.location_permission_notification_id)

            // The beacon client starts only with background location. Without it, the run state
            // stays RUNNING_IN_BACKGROUND but nothing is started.
            if (hasBackgroundLocationPermission(this)) {
                logDebug(
                    this,
                    "...onStart(), applicationCoroutineScope.isActive: ${dependencies.getCoroutineScope().isActive}"
                )
                logDebug(this, "...onStart(), calling CampaignManager.start()")
                dependencies.getBeaconClient().start()
                dependencies.setEnabled(true)
            } else {
                logDebug(
                    this,
                    "...onStart(), not starting CampaignManager because location permission is unobtainable"
                )
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return UrlBinder(this)
    }

    override fun onCreate() {
        super.onCreate()
        logDebug(this, "onCreate()")
        // A settings update carrying update_proximity_messages schedules an UpdateMessagesService
        // job under a fixed id.
        dependencies.observeSettings().subscribe { actions ->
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
        dependencies.setEnabled(false)
        dependencies.getBeaconClient().stop()
        dependencies.stopService()
        (dependencies.getPluginService() as ProximityPluginServiceController).runState =
            PluginServiceStatus.RunState.STOPPED
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug(this, "onStartCommand()")
        startOrStopForegroundLocation()
        // START_STICKY asks the system to restart the service after it is killed. The intent may
        // then be null, and it is not read here.
        return START_STICKY
    }

    private object SilentErrorHandler : (Any, String?, Throwable?) -> Unit {
        override fun invoke(source: Any, message: String?, exception: Throwable?) {
            MessageFormatter(source, "Proximity")
        }
    }

    private object LogErrorHandler : (Any, String?, Throwable?) -> Unit {
        override fun invoke(source: Any, message: String?, exception: Throwable?) {
            Log.e(MessageFormatter(source, "Proximity"), message, exception)
        }
    }

    /**
     * Builds a log tag of at most 23 characters. For ProximityPluginService with the prefix
     * Proximity, the result is "Proximity PrxmtPlgnSrvc", exactly 23 characters.
     */
    private object MessageFormatter : (Any, String?) -> String {
        override fun invoke(source: Any, prefixTag: String?): String {
            // Removes only lowercase vowels and y. Uppercase letters are kept.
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
