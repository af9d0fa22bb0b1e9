/*
 * Handles each broadcast by launching a beacon fetch from the repository on the component's
 * coroutine scope; runCatching swallows any thrown exception so it does not leave the coroutine.
 */
package com.welbemex.beacon.taskscheduling

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import e.j.b.locator.ServiceLocator
import kotlinx.coroutines.launch

class UpdateLocalMessagesBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val component = ServiceLocator.getComponent(context)
        component.beaconRepository.run {
            component.coroutineScope.launch {
                runCatching { fetchBeacons() }
            }
        }
    }
}
