/*
 * Shows an alert containing the exception's message and a single OK button. The button has a null
 * listener, so tapping it only dismisses the dialog. The dialog is built from the handler's
 * createAlertDialogBuilder.
 */
package com.welbemex.beacon.devicestatus

import android.content.DialogInterface
import app.alert.PlayServicesErrorHandler
import com.welbemex.beacon.playservicesgeofence.PlayServicesException
import com.welbemex.imodo.R

internal suspend fun PlayServicesErrorHandler.showDialog(
    geofenceError: PlayServicesException
) {
    val dialogBuilder = createAlertDialogBuilder()
    dialogBuilder.setMessage(geofenceError.message)
        .setPositiveButton(
            R.string.ok,
            null as DialogInterface.OnClickListener?
        )
        .show()
}
