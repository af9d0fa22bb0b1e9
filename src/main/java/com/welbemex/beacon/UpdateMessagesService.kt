/*
 * Fetches beacons in a foreground service that stops itself once the fetch ends. Both onCreate and
 * onStartCommand call startFetchingMessages, which adds this instance to
 * KurogoApplication.pendingCount once, shows the foreground notification, and launches a fetch on
 * the shared coroutine scope. onDestroy takes the instance back out of the count.
 */
package com.welbemex.beacon

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import e.j.b.locator.PluginComponent
import e.j.b.locator.ServiceLocator
import com.welbemex.imodo.R
import kgo.core.binding.LocalBinder
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.createBuilder

/**
 * Service to make it possible for any activity to call [startService] to
 * ask for messages to be fetched.
 */
internal class UpdateMessagesService : Service() {
    /**
     * Resolved on first use, and init runs only then.
     */
    private val dependencies: PluginComponent by lazy {
        ServiceLocator.getComponent(this).also {
            it.init(application)
        }
    }

    /**
     * True while this instance has added one to pendingCount.
     */
    private val foregroundCounter = atomic(false)

    private val foregroundServiceNotification: Notification by lazy {
        val message = getString(
            R.string.foreground_notification_fetching_messages_message_format,
            AppConfig.getAppName())

        createBuilder(
            applicationContext,
            getString(R.string.proximity_foreground_notification_channel_id),
            getString(R.string.proximity_foreground_notification_channel_name),
            0,
            false,
        ).run {
            setOngoing(true)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setContentText(message)
            setStyle(
                NotificationCompat.BigTextStyle().bigText(message)
            )
            build()
        }
    }

    private fun startFetchingMessages() {
        // On a first start, onCreate flips the flag and adds one. The following onStartCommand
        // finds it already true and adds nothing.
        if (foregroundCounter.compareAndSet(false, true)) {
            KurogoApplication.pendingCount += 1
        }
        startForeground(
            R.id.update_messages_service_foreground_notification,
            foregroundServiceNotification,
        )

        dependencies.coroutineScope.launch {
            try {
                // After 30 seconds the fetch is cancelled with a timeout exception, and the
                // finally block still runs.
                withTimeout(30_000L) {
                    dependencies.beaconRepository.fetchBeacons()
                }
            } finally {
                try {
                    // Stops the service after success, timeout or failure alike. Any error from
                    // stopService is swallowed.
                    stopService(Intent(this@UpdateMessagesService, UpdateMessagesService::class.java))
                } catch (e: Throwable) { }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = LocalBinder(this)

    override fun onCreate() {
        super.onCreate()
        startFetchingMessages()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Subtracts only if this instance added, so the count cannot drop below what was added.
        if (foregroundCounter.compareAndSet(true, false)) {
            KurogoApplication.pendingCount -= 1
        }
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        startFetchingMessages()
        return START_STICKY
    }
}
