/*
 * Keeps the AltBeacon library's monitored regions in step with the beacons submitted to it, and
 * passes the library's results on as in-process local broadcasts. submit filters the incoming
 * beacons into uuid-major-minor regions, compares them with the set kept from the previous call,
 * stops monitoring and ranging for dropped regions and starts monitoring new ones. On a non-empty
 * submit, when not yet started, it registers the receiver and notifiers, moves scanning to a
 * foreground service with an ongoing notification, and launches a job that binds the manager. An
 * empty filtered result tears all of this down through clear. Monitor events reaching
 * onMonitorEvent start ranging a region on entry and stop it on exit.
 */
package com.welbemex.beacon.altbeacon

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.beacon.model.Beacon
import app.beacon.receiver.BeaconBroadcastReceiver
import app.observable.MutableObservable
import app.observable.ObserverList
import com.welbemex.beacon.logDebug
import com.welbemex.beacon.toAltBeaconRegion
import com.welbemex.beacon.toModoRegion
import com.welbemex.imodo.R
import app.beacon.model.BeaconEventPayload
import app.beacon.model.Region as Region2
import app.beacon.trigger.EventfulMessageStream
import com.welbemex.beacon.monitoring.BeaconMonitoringFilter
import com.welbemex.beacon.monitoring.MonitorEventPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.createBuilder
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.MonitoringData
import org.altbeacon.beacon.service.RangingData

/**
 * Region changes happen inside coroutines launched on coroutineScope, so callers of submit and
 * clear can run concurrently; activeBeacons is guarded by its own lock and start-up by this
 * instance's lock.
 */
internal class AltBeaconProximityService(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val beaconMonitoringFilter: BeaconMonitoringFilter,
    private val isBleAvailable: () -> Boolean
) : EventfulMessageStream<Beacon, BeaconEventPayload> {

    /**
     * The application context is used so the shared manager and local broadcasts do not keep a
     * shorter-lived context alive.
     */
    internal val appContext = context.applicationContext
    /**
     * The parsers are added once per instance of this class, the first time beaconManager is read.
     */
    internal val beaconManager by lazy {
        BeaconManager.getInstanceForApplication(appContext).also {
            val beaconParsers = it.beaconParsers

            beaconParsers.add(BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"))//     iBeacon
            beaconParsers.add(BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"))//     Eddystone UID
            beaconParsers.add(BeaconParser().setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-21v"))// Eddystone URL
            beaconParsers.add(BeaconParser().setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15"))// Eddystone TLM
        }
    }

    /**
     * Returned by getEvents; clear removes onMonitorEvent from it.
     */
    internal val monitorEvents: MutableObservable<BeaconEventPayload> = ObserverList()
    /**
     * Regions from the last submit, used to work out which regions were added or removed.
     */
    internal val activeBeacons = mutableSetOf<Region2>()
    private val broadcastReceiver by lazy { BeaconBroadcastReceiver() }
    /**
     * The library hands its monitoring and ranging results to the notifiers registered with the
     * manager: each result goes on as the local broadcast that broadcastReceiver handles.
     */
    private val notifier = object : MonitorNotifier, RangeNotifier {
        // Any state other than INSIDE is sent as outside.
        override fun didDetermineStateForRegion(state: Int, region: Region) = send(
            "org.altbeacon.beacon.monitor_notification", BeaconBroadcastReceiver.MONITORING_REGION_KEY,
            MonitoringData(state == MonitorNotifier.INSIDE, region).toBundle()
        )

        override fun didRangeBeaconsInRegion(beacons: Collection<org.altbeacon.beacon.Beacon>, region: Region) = send(
            "org.altbeacon.beacon.range_notification", BeaconBroadcastReceiver.RANGING_REGION_KEY,
            RangingData(beacons, region).toBundle()
        )

        // Left empty because entry and exit already arrive through didDetermineStateForRegion.
        override fun didEnterRegion(region: Region) {}

        override fun didExitRegion(region: Region) {}

        private fun send(action: String, key: String, data: Bundle) {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent(action).putExtra(key, data))
        }
    }
    /**
     * Passed with the notification below when foreground scanning is enabled.
     */
    private val foregroundNotificationId = R.id.beacon_foreground_service_notification
    private val foregroundServiceNotification by lazy {

        val message = appContext.getString(
            R.string.beacon_foreground_notification_message_format,
            AppConfig.getAppName()
        )

        val channelId = appContext.getString(R.string.proximity_foreground_notification_channel_id)
        val channelName = appContext.getString(R.string.proximity_foreground_notification_channel_name)

        // Ongoing with the service category, and a big-text style so the full message shows when
        // expanded.
        createBuilder(appContext, channelId, channelName, 0, false).apply {
            setOngoing(true)
            setCategory(NotificationCompat.CATEGORY_SERVICE)
            setContentText(message)
            setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )
        }.build()
    }
    /**
     * A non-null value makes submit skip start-up; clear unbinds it and sets it back to null.
     */
    internal var monitorCallback: BeaconConsumer? = null
    /**
     * The bind job; an existing one is reused rather than launched again.
     */
    internal var monitorJob: Job? = null

    /**
     * Undoes start-up: unregisters the receiver and notifiers, forgets active regions, stops
     * monitoring for every monitored region and ranging for every ranged one, then unbinds the
     * consumer.
     */
    override fun clear() {

        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(broadcastReceiver)
        beaconManager.removeMonitorNotifier(notifier)
        beaconManager.removeRangeNotifier(notifier)

        monitorEvents.removeObserver(::onMonitorEvent)

        synchronized(activeBeacons) { activeBeacons.clear() }

        // Library regions are turned into Region2 so the same helpers used by submit can stop
        // them.
        val monitoredRegions: Collection<Region> = beaconManager.monitoredRegions

        stopRegions(monitoredRegions.map(Region::toModoRegion))

        val rangedRegions = beaconManager.rangedRegions

        removeRegions(rangedRegions.map(Region::toModoRegion))

        monitorCallback?.let { callback ->
            beaconManager.unbind(callback)
            monitorCallback = null
        }
    }

    /**
     * submit does its work in launched coroutines and buffers nothing here.
     */
    override suspend fun flush() {
        // no-op
    }

    /**
     * Returns at once; the diff and any start-up run later in a coroutine.
     */
    override fun submit(items: Collection<Beacon>) {
        logDebug("update() with ${items.size} beacon(s)")

        coroutineScope.launch {
            // A beacon with uuid U, major 10 and minor 3 becomes a region with id "U-10-3";
            // distinct drops repeats by Region2's equality.
            val currentBeacons = beaconMonitoringFilter.getFilteredBeacons(items).map {
                Region2(
                    "${it.uuid}-${it.majorIdentifier}-${it.minorIdentifier}",
                    it.uuid,
                    it.majorIdentifier,
                    it.minorIdentifier
                )
            }.distinct()

            val beaconsAdded: List<Region2>
            val beaconsRemoved: List<Region2>
            // Example: active {A, B} and current [B, C] give added [C] and removed [A]; A stops
            // being monitored and ranged, C starts being monitored, and the set becomes {B, C}.
            synchronized(activeBeacons) {
                beaconsAdded = currentBeacons.filterNot(activeBeacons::contains)
                beaconsRemoved = activeBeacons.filterNot(currentBeacons::contains)

                activeBeacons.clear()
                activeBeacons.addAll(currentBeacons)

                stopRegions(beaconsRemoved)
                removeRegions(beaconsRemoved)
                startRanging(beaconsAdded)
            }

            if (currentBeacons.isNotEmpty()) {
                val job = synchronized(this@AltBeaconProximityService) {
                    this@AltBeaconProximityService.logDebug("start()")

                    // Returning here ends the whole coroutine, so nothing is registered and
                    // nothing is joined.
                    if (!isBleAvailable()) {
                        this@AltBeaconProximityService.logDebug("Device does not support BLE")
                        return@launch
                    }

                    if (monitorCallback != null) {
                        // we have already started
                        return@launch
                    }

                    // Receives the library's monitor and range results, which the notifier sends on.
                    LocalBroadcastManager.getInstance(appContext).registerReceiver(broadcastReceiver, IntentFilter().apply {
                        addAction("org.altbeacon.beacon.monitor_notification")
                        addAction("org.altbeacon.beacon.range_notification")
                    })
                    beaconManager.addMonitorNotifier(notifier)
                    beaconManager.addRangeNotifier(notifier)
                    // Foreground scanning is set before the bind job below is launched, as the
                    // library requires it before a consumer is bound.
                    beaconManager.enableForegroundServiceScanning(foregroundServiceNotification, foregroundNotificationId)
                    // Scans then run from the foreground service instead of scheduled jobs.
                    beaconManager.setEnableScheduledScanJobs(false)

                    // The lock is re-entrant, so this nested synchronized on the same instance
                    // does not block.
                    val job = monitorJob ?: synchronized(this@AltBeaconProximityService) {
                        coroutineScope.launch { bindBeaconManager() }
                    }.also {
                        monitorJob = it
                    }

                    // The handler runs once the job completes, however it ends.
                    job.invokeOnCompletion(ServiceUnbindHandler(this@AltBeaconProximityService))
                    job
                }
                // Joined outside the lock, so other callers are not blocked while binding runs.
                job.join()
            }
            else {
                // Also reached when the filter drops every submitted beacon.
                clear()
            }
        }
    }

    override fun getEvents(): MutableObservable<BeaconEventPayload> {
        return monitorEvents
    }

    /**
     * Payloads that are not MonitorEventPayload are ignored.
     */
    internal fun onMonitorEvent(payload: BeaconEventPayload) {
        (payload as? MonitorEventPayload)?.let {
            logDebug("Monitoring event: region ${it.region.id} - type: ${it.eventType}")
            // INSIDE starts ranging the region. OUTSIDE stops ranging but leaves it monitored, so a
            // later INSIDE can start ranging again.
            when (it.eventType) {
                MonitorEventPayload.EventType.INSIDE -> {
                    beaconManager.startRangingBeaconsInRegion(it.region.toAltBeaconRegion())
                }
                MonitorEventPayload.EventType.OUTSIDE -> {
                    removeRegion(it.region)
                }
            }
        }
    }

    /**
     * Stops ranging only; the region stays monitored.
     */
    private fun removeRegion(region: Region2) {
        beaconManager.stopRangingBeaconsInRegion(region.toAltBeaconRegion())
    }

    /**
     * Starts monitoring, not ranging; ranging begins later when an INSIDE event reaches
     * onMonitorEvent.
     */
    internal fun startRanging(beaconsAdded: Collection<Region2>) {
        beaconsAdded.forEach {
            beaconManager.startMonitoringBeaconsInRegion(it.toAltBeaconRegion())
        }
    }

    /**
     * Stops monitoring each region; its ranging is stopped separately by removeRegions.
     */
    private fun stopRegions(beaconsRemoved: Collection<Region2>) {
        beaconsRemoved.forEach {
            beaconManager.stopMonitoringBeaconsInRegion(it.toAltBeaconRegion())
        }
    }

    private fun removeRegions(beaconsRemoved: Collection<Region2>) {
        beaconsRemoved.forEach { region2: Region2 ->
            removeRegion(region2)
        }
    }

}
