package app.permission

import com.welbemex.beacon.permissions.PluginPreferences
import app.concurrent.e0

class PermissionGate(
    val coroutineScope: e0,
    val permissionRepository: PluginPreferences,
    val locationPermissionUi: LocationPermissionUi,
    val onPermissionsGranted: () -> Unit
) {

  /**
   * Both flags start false; this class never changes them.
   */
  var isChecking: Boolean = false
  var isRequesting: Boolean = false

}
