package com.welbemex.beacon.devicestatus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * BroadcastReceiver for the device's boot broadcast. It currently performs no work.
 */
class BootBroadcastReceiver : BroadcastReceiver() {

    /**
     * @param context The context the receiver is running in.
     * @param intent The intent being received.
     */
    override fun onReceive(context: Context, intent: Intent?) {
    }
}
