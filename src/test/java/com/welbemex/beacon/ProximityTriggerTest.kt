package com.welbemex.beacon

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcel
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.Geofence
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.playservicesgeofence.GeofenceBroadcastReceiver
import e.j.b.locator.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator
import org.altbeacon.beacon.service.BeaconService
import org.altbeacon.beacon.service.Callback
import org.altbeacon.beacon.service.MonitoringData
import org.altbeacon.beacon.service.RangingData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowActivity
import stubs.server.KurogoStubServer
import welbemex.kurogo.activity.ModuleActivity
import welbemex.kurogo.application.KurogoApplication

/**
 * A beacon or geofence event delivered the way its library delivers it shows the stored message as a
 * notification that opens ProximityActivity with the message, which opens the message's link in the module
 * screen; the view is logged with the messaging API.
 */
@RunWith(RobolectricTestRunner::class)
class ProximityTriggerTest {
    private lateinit var server: KurogoStubServer
    private lateinit var deviceId: String
    private val app: Application = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    @Before
    fun setUp() {
        server = KurogoStubServer.start(0)
        deviceId = server.registerSession()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // as at the app's start: the plugin's component is built and initialised with this test's Application
        ServiceLocator.instance = null
        ServiceLocator.getComponent(app).apply {
            init(app)
            runBlocking { beaconRepository.fetchBeacons() }
            beaconClient.start()
        }
    }

    @After
    fun tearDown() {
        ServiceLocator.instance?.beaconClient?.stop()
        server.stop()
        ServiceLocator.instance = null
    }

    @Test
    @Config(shadows = [StartIfNeededShadow::class])
    fun rangedBeaconTriggersAndLogsItsMessageWhoseTapOpensItsLink() {
        // the system binds the beacon library's scanner service; at the server's hello the plugin has it watch
        // the stored messages' beacons
        val scanner = Robolectric.buildService(BeaconService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BeaconService::class.java), scanner.onBind(Intent()))
        KurogoApplication.getApplication().helloRequestCompleteEvent.setValue(Unit)
        assertTrue(waitUntil { BeaconManager.getInstanceForApplication(app).rangingNotifiers.isNotEmpty() })
        Beacon.setDistanceCalculator(CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992))
        val beacon = Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2")
            .setTxPower(-59).setRssi(-59).build()
        val region = Region("r", Identifier.parse("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), Identifier.fromInt(1), Identifier.fromInt(2))
        // the library's delivery of a scan result: the region is entered, then the beacon ranged
        Callback(app.packageName).call(app, "monitoringData", MonitoringData(true, region).toBundle())
        Callback(app.packageName).call(app, "rangingData", RangingData(listOf(beacon), region).toBundle())

        // The view is logged once the notification handler has accepted the message; the notification
        // follows the image download. Waiting for both leaves nothing in flight when the server stops
        // (a late notification would land in the next test's notification list).
        assertTrue(waitUntil { notifications.isNotEmpty() && server.viewsOf(deviceId).isNotEmpty() })
        assertEquals("Welcome to the library", notifications.single().extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals(setOf("6f1c2a9e-0b1d-4c55-9a43-1f2b3c4d5e01"), server.viewsOf(deviceId).keys)

        // the tap: ProximityActivity receives the message and opens its link in the module screen
        Robolectric.buildActivity(ProximityActivity::class.java, shadowOf(notifications.single().contentIntent).savedIntent).setup()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ModuleActivity::class.java.name, opened.component!!.className)
        assertEquals(server.appUrl + "/campus/news/", opened.getStringExtra("url"))
    }

    @Test
    fun geofenceExitShowsItsForegroundOnlyMessageWhileTheAppIsInFront() {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val geofence = Geofence.Builder().setRequestId("p-geofence-1").setCircularRegion(52.521, 13.406, 150f)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
        val parcel = Parcel.obtain()
        (geofence as android.os.Parcelable).writeToParcel(parcel, 0)
        val bytes = parcel.marshall().also { parcel.recycle() }
        GeofenceBroadcastReceiver().onReceive(app, Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes)))

        assertTrue(waitUntil { notifications.isNotEmpty() && server.viewsOf(deviceId).isNotEmpty() })
        val notification = notifications.single()
        assertEquals("See you soon", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ProximityActivity::class.java.name, opened.component!!.className)
        assertEquals("6f1c2a9e-0b1d-4c55-9a43-1f2b3c4d5e02", opened.getParcelableExtra<Message>("message")!!.id)
        assertEquals(setOf("6f1c2a9e-0b1d-4c55-9a43-1f2b3c4d5e02"), server.viewsOf(deviceId).keys)
    }
}

/** Robolectric hands Activity.startActivityIfNeeded to a system service that does nothing: record it as a start. */
@Implements(Activity::class)
class StartIfNeededShadow : ShadowActivity() {
    @RealObject
    private lateinit var activity: Activity

    @Implementation
    fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        activity.startActivity(intent, options)
        return true
    }
}
