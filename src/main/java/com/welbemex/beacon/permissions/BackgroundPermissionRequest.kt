/*
 * Marks the gate as requesting, shows the background-location rationale with the app name filled
 * in, then asks for ACCESS_BACKGROUND_LOCATION with neutralRes as the request code.
 */
package com.welbemex.beacon.permissions

import android.Manifest
import androidx.core.app.ActivityCompat
import app.permission.PermissionGate
import com.welbemex.imodo.R
import welbemex.kurogo.application.AppConfig

class BackgroundPermissionRequest(private val handler: PermissionGate) {

    suspend fun request() {
        handler.isRequesting = true

        handler.locationPermissionUi.apply {
            showRationale(activity.getString(R.string.location_permission_rationale_format_background_location, AppConfig.getAppName()))
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), neutralRes)
        }
    }

}
