package com.welbemex.beacon

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import com.welbemex.beacon.devicestatus.BluetoothServiceStatusMonitor
import com.welbemex.beacon.taskscheduling.ProximityServiceStateUpdateBroadcastReceiver
import com.welbemex.imodo.R
import e.j.b.locator.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog
import stubs.server.KurogoStubServer
import welbemex.kurogo.application.KurogoApplication

/**
 * The plugin starts with the app: a completed hello request schedules ProximityPluginService, which
 * asks for location first; stored messages re-arm the alarm at their next start or stop time; a
 * Bluetooth switched off in the background is reported with a notification, and so is a location settings
 * check that fails; a phone without Bluetooth LE is told so by a dialog while the app is in front.
 */
@RunWith(RobolectricTestRunner::class)
class ProximityStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    @Test
    fun helloSchedulesTheServiceWhichAsksForLocation() {
        // the app's start (KurogoApplication.onCreate) has initialised the plugin
        KurogoApplication.getApplication().helloRequestCompleteEvent.setValue(Unit)
        val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()
        assertEquals(ProximityPluginService::class.java.name, job.service.className)

        val service = Robolectric.buildService(ProximityPluginService::class.java).create()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
            .getNotification(R.id.location_permission_notification_id)
        assertEquals(ProximityActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // the service stopped itself: its stop unregisters no receiver it never registered
        service.destroy()
    }

    @Test
    fun nextMessageStopTimeIsScheduledAndBluetoothOffIsReported() {
        val server = KurogoStubServer.start(0)
        try {
            server.registerSession()
            ShadowAlarmManager.setCanScheduleExactAlarms(true)
            ServiceLocator.getComponent(app).apply {
                runBlocking {
                    beaconRepository.fetchBeacons()
                    proximityScheduler.awaitNextRun()
                }
            }
        } finally {
            server.stop()
        }
        // both served messages end at 2099-12-31T23:59:59Z; their starts have passed
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)!!).nextScheduledAlarm!!
        assertEquals(4102444799000L, alarm.triggerAtTime)
        assertEquals(ProximityServiceStateUpdateBroadcastReceiver::class.java.name,
            shadowOf(alarm.operation).savedIntent.component!!.className)

        BluetoothServiceStatusMonitor.BluetoothServiceStatusBroadcastReceiver().onReceive(app,
            Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        assertTrue(waitUntil { notifications.isNotEmpty() })
        assertEquals(app.getString(R.string.bluetooth_service_disabled_notification_title),
            notifications.single().extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    @Test
    fun serviceStoppedAndStartedAgainStillStoresTheFetchedMessages() {
        val server = KurogoStubServer.start(0)
        try {
            server.registerSession()
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            var stored = 0
            ServiceLocator.getComponent(app).beaconRepository.observeBeacons().observe { stored++ }
            val hello = KurogoApplication.getApplication().helloRequestCompleteEvent
            // at each server hello the running plugin fetches the messages and stores them
            val service = Robolectric.buildService(ProximityPluginService::class.java).create()
            hello.setValue(Unit)
            assertTrue(waitUntil { stored == 1 })
            service.destroy()
            Robolectric.buildService(ProximityPluginService::class.java).create()
            hello.setValue(Unit)
            assertTrue(waitUntil { stored == 2 })
        } finally {
            server.stop()
        }
    }

    @Test
    fun serviceOnAPhoneWithoutBluetoothLeShowsItsDialogWhileTheAppIsInFront() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        Robolectric.buildService(ProximityPluginService::class.java).create()
        // in front, the failed location settings check has its own dialog too
        val message = app.getString(R.string.bluetooth_service_unavailable_dialog_message)
        assertTrue(waitUntil { ShadowDialog.getShownDialogs().any {
            it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message } })
    }

    @Test
    fun serviceWithLocationReportsAFailedLocationSettingsCheck() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        Robolectric.buildService(ProximityPluginService::class.java).create()
        // no Play services on this device: the settings check fails, reported in the background by a notification
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java)!!)
        assertTrue(waitUntil { manager.getNotification(R.id.location_service_status_notification_id) != null })
        val notification = manager.getNotification(R.id.location_service_status_notification_id)
        assertEquals(app.getString(R.string.play_services_failure_notification_title),
            notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("playServicesFailureAction", shadowOf(notification.contentIntent).savedIntent.getStringExtra("action"))
    }
}
