/*
 * Launches the settings-resolution IntentSender from the handler's activity, so the result comes
 * back to that activity under requestCode, with no fill-in intent and all flags set to zero.
 */
package com.welbemex.beacon.devicestatus

import android.content.IntentSender
import app.alert.PlayServicesErrorHandler

internal suspend fun PlayServicesErrorHandler.resolveException(
    intentSender: IntentSender,
    requestCode: Int
) {
    getActivity().startIntentSenderForResult(
        intentSender,
        requestCode,
        null,
        0,
        0,
        0
    )
}
