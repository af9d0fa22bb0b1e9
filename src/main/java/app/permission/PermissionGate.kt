/*
 * Holds the scope, preferences, dialog helper and grant callback for a permission flow, plus two
 * state flags.
 */
package app.permission

import com.welbemex.beacon.permissions.PluginPreferences
import kotlinx.coroutines.CoroutineScope

class PermissionGate(
    val coroutineScope: CoroutineScope,
    val permissionRepository: PluginPreferences,
    val locationPermissionUi: LocationPermissionUi,
    val onPermissionsGranted: () -> Unit
) {

  /**
   * Both flags start false, and nothing in this class changes them.
   */
  var isChecking: Boolean = false
  var isRequesting: Boolean = false

}
