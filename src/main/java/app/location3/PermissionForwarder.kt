/*
 * Bridges a permission callback to a CompletableDeferred. Either outcome first clears the
 * provider's permissionResult, then completes the deferred with true for granted or false for
 * denied. A second completion attempt has no effect.
 */
package app.location3

import app.util.PermissionListener
import kotlinx.coroutines.CompletableDeferred
import welbemex.kurogo.location.RequestForegroundLocationPermissionLocationProvider

class PermissionForwarder(
    val provider: RequestForegroundLocationPermissionLocationProvider,
    val result: CompletableDeferred<Boolean>
) : PermissionListener.PermissionCallback {
    override fun onGranted() {
        provider.permissionResult = null
        result.complete(true)
    }

    override fun onDenied() {
        provider.permissionResult = null
        result.complete(false)
    }
}
