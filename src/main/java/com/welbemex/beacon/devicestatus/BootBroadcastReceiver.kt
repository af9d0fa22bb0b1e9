package com.welbemex.beacon.devicestatus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import e.j.b.locator.ServiceLocator
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver for the device's boot broadcast. Alarms do not survive a reboot, so it sets the
 * alarm of the next message start or stop time again.
 */
class BootBroadcastReceiver : BroadcastReceiver() {

    /**
     * @param context The context the receiver is running in.
     * @param intent The intent being received.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        ServiceLocator.getComponent(context).apply {
            coroutineScope.launch { proximityScheduler.awaitNextRun() }
        }
    }
}
