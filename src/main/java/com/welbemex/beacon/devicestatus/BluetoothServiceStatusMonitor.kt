package com.welbemex.beacon.devicestatus

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import e.j.b.locator.ServiceLocator
import com.welbemex.beacon.showNotificationWithDefaults
import com.welbemex.imodo.R
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.launch
import welbemex.kurogo.application.AppConfig

/**
 * Holds the Bluetooth state change broadcast receiver and prompts the user when the
 * Bluetooth service is turned off.
 */
class BluetoothServiceStatusMonitor(
    context: Context,
    internal val isBluetoothAvailable: () -> Boolean,
    internal val bluetoothServiceStatusPrompter: BluetoothServiceStatusPrompter,
) {

    internal val applicationContext: Context = context.applicationContext
    internal val isReceiverRegistered = atomic(false)
    internal val broadcastReceiver: BroadcastReceiver by lazy { BluetoothServiceStatusBroadcastReceiver() }
    internal val intentFilter by lazy { IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED) }

    /**
     * Implementation of `BroadcastReceiver`, used to receive state change events from the
     * Bluetooth service when it is enabled or disabled.
     */
    class BluetoothServiceStatusBroadcastReceiver : BroadcastReceiver() {

        /**
         * Called when a state change occurs in the Bluetooth service.
         *
         * @param intent The raw `Intent` containing information about the state change.
         */
        override fun onReceive(context: Context, intent: Intent?) {
            // The receiver takes no constructor arguments, so its dependencies are looked up from
            // the context on every broadcast.
            val appComponent = ServiceLocator.getComponent(context)
            // A null intent or a missing extra (defaulting to Int.MIN_VALUE) matches neither state
            // and falls to the else branch.
            when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)) {
                BluetoothAdapter.STATE_OFF -> handleBluetoothOff(appComponent.deviceStatus)
                // onReceive returns without waiting for this refresh.
                BluetoothAdapter.STATE_ON -> appComponent.coroutineScope.launch {
                    appComponent.config.updateBeaconService()
                }
                else -> {
                    // Other states currently unhandled
                }
            }
        }
    }

    /**
     * The receiver is a nested, not inner, class and holds no monitor instance, so its handler
     * lives here where it can be called without one.
     */
    companion object {

        /**
         * Prompts the user to re-enable Bluetooth on the device: with a dialog while the
         * application is in the foreground, otherwise with a notification.
         */
        internal fun handleBluetoothOff(bluetoothServiceStatusPrompter: BluetoothServiceStatusPrompter) {
            val prompter = bluetoothServiceStatusPrompter
            // In the foreground the user gets a dialog; otherwise a notification whose tap starts
            // the enable-Bluetooth request.
            if (prompter.isApplicationInForeground.invoke()) {
                prompter.showDialogBluetoothDisabled()
            } else {
                val title = prompter.applicationContext.getString(R.string.bluetooth_service_disabled_notification_title)
                prompter.applicationContext.showNotificationWithDefaults(
                    intent = prompter.requestEnableBluetoothIntent,
                    requestCode = prompter.applicationContext.resources.getInteger(R.integer.bluetooth_service_status_start_activity_request_code),
                    notificationId = R.id.location_service_status_notification_id,
                    title = title,
                    text = prompter.applicationContext.getString(R.string.bluetooth_service_disabled_notification_message_format, AppConfig.getAppName()),
                    shortText = title,
                )
            }
        }
    }
}
