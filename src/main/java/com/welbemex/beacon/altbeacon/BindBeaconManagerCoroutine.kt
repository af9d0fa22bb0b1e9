/*
 * Binds the AltBeacon manager to the proximity service through an inline BeaconConsumer that uses
 * the service's appContext. Once the beacon service connects, it subscribes to monitor events and
 * starts ranging the active beacons. Each bind and unbind also adjusts
 * KurogoApplication.pendingCount.
 */
package com.welbemex.beacon.altbeacon

import android.content.Intent
import android.content.ServiceConnection
import welbemex.kurogo.application.KurogoApplication
import org.altbeacon.beacon.BeaconConsumer

internal fun AltBeaconProximityService.bindBeaconManager() {
    val beaconManager = beaconManager
    val beaconManagerCopy = object : BeaconConsumer {

        override fun onBeaconServiceConnect() {
            // Holding the activeBeacons lock means the set cannot change while observation is
            // wired up and ranging starts.
            synchronized(activeBeacons) {
                monitorEvents.observe(::onMonitorEvent)
                startRanging(activeBeacons)
            }
        }

        override fun bindService(
            intent: Intent,
            serviceConnection: ServiceConnection,
            mode: Int
        ): Boolean {
            // This increment is paired with the decrement in unbindService.
            KurogoApplication.pendingCount++
            return appContext.bindService(intent, serviceConnection, mode)
        }

        override fun getApplicationContext() = appContext

        override fun unbindService(
            serviceConnection: ServiceConnection
        ) {
            appContext.unbindService(serviceConnection)
            KurogoApplication.pendingCount--
        }
    }
    // The consumer is kept in monitorCallback, so the same object is available later.
    monitorCallback = beaconManagerCopy
    beaconManager.bind(beaconManagerCopy)
}
