/*
 * Handles each broadcast by launching work on the shared component's coroutine scope: it refreshes
 * config, then reschedules the next proximity alarm.
 */
package com.welbemex.beacon.taskscheduling

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import e.j.b.locator.ServiceLocator
import kotlinx.coroutines.launch

class ProximityServiceStateUpdateBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        ServiceLocator.getComponent(context).apply {
            coroutineScope.launch {
                // The config update finishes before rescheduling starts, because both run in
                // sequence inside one coroutine.
                config.update()
                proximityScheduler.awaitNextRun()
            }
        }
    }
}
