/*
 * Marks the gate as checking, shows the foreground-location rationale with the app name, then
 * requests ACCESS_FINE_LOCATION with rationaleRes as the request code, which identifies this
 * request's result.
 */
package com.welbemex.beacon.permissions

import android.Manifest
import androidx.core.app.ActivityCompat
import app.permission.PermissionGate
import com.welbemex.imodo.R
import welbemex.kurogo.application.AppConfig

class ForegroundPermissionRequest(private val handler: PermissionGate) {

    suspend fun request() {
        handler.isChecking = true

        handler.locationPermissionUi.apply {
            showRationale(activity.getString(R.string.location_permission_rationale_format_foreground_location, AppConfig.getAppName()))
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), rationaleRes)
        }
    }

}
