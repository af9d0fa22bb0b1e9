/*
 * Shows the user Bluetooth prompts: a dialog saying Bluetooth is unsupported, a dialog saying it
 * is disabled, and the system request to enable it. Each method only launches a coroutine in the
 * given scope and returns at once. The dialogs are built on the main dispatcher. The disabled
 * dialog's positive button leads to requestEnableBluetooth, which starts the enable request from
 * the activity that getActivity supplies.
 */
package com.welbemex.beacon.devicestatus

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.welbemex.imodo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BluetoothServiceStatusPrompter(
    context: Context,
    val coroutineScope: CoroutineScope,
    val isApplicationInForeground: () -> Boolean,
    val getActivity: suspend () -> AppCompatActivity,
    val createAlertDialogBuilder: suspend () -> AlertDialog.Builder,
) {

    val applicationContext: Context = context.applicationContext

    /**
     * Built once on first use, then reused by requestEnableBluetooth and by callers reading this
     * property.
     */
    val requestEnableBluetoothIntent by lazy { Intent().apply { action = BluetoothAdapter.ACTION_REQUEST_ENABLE } }

    fun requestEnableBluetooth() {
        coroutineScope.launch {
            getActivity.invoke().startActivity(requestEnableBluetoothIntent)
        }
    }

    fun showDialogBluetoothNotSupported() {
        coroutineScope.launch(Dispatchers.Main) {
            createAlertDialogBuilder.invoke().apply {
                setMessage(R.string.bluetooth_service_unavailable_dialog_message)
                setPositiveButton(R.string.ok, null)
                show()
            }
        }
    }

    fun showDialogBluetoothDisabled() {
        coroutineScope.launch(Dispatchers.Main) {
            createAlertDialogBuilder.invoke().apply {
                setMessage(R.string.bluetooth_service_disabled_dialog_message)
                // The positive button hands off to requestEnableBluetooth, while the null cancel
                // listener just closes the dialog.
                setPositiveButton(R.string.bluetooth_service_disabled_dialog_action) { _, _ ->
                    requestEnableBluetooth()
                }
                setNegativeButton(R.string.cancel, null)
                show()
            }
        }
    }
}
