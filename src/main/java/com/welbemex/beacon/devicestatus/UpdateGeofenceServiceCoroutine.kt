/*
 * Starts the geofence service update in a coroutine of the monitor's scope and returns without
 * waiting for it.
 */
package com.welbemex.beacon.devicestatus

import kotlinx.coroutines.launch

private fun LocationServiceStatusMonitor.updateGeofenceService() {
    coroutineScope.launch {
        proximityServiceStateUpdater.updateGeofenceService()
    }
}
