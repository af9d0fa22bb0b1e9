package app.location3

import app.util.PermissionRequester
import app.concurrent.t
import welbemex.kurogo.location.RequestForegroundLocationPermissionLocationProvider

class PermissionForwarder(
    val provider: RequestForegroundLocationPermissionLocationProvider,
    val result: CompletableDeferred<Boolean>
) : PermissionRequester.PermissionListener {
    /**
     * Both outcomes clear provider.permissionResult before reporting, so no pending request
     * remains once the result is delivered.
     */
    override fun onGranted() {
        provider.permissionResult = null
        result.N(true)
    }

    override fun onDenied() {
        provider.permissionResult = null
        result.N(false)
    }
}
