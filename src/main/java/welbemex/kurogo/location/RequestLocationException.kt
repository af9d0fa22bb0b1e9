/*
 * Models each way a location request can fail as a sealed exception hierarchy, so callers can
 * handle every case in an exhaustive when.
 */
package welbemex.kurogo.location

sealed class RequestLocationException(cause: Throwable? = null): Exception(cause) {
    object LocationManagerUnavailable: RequestLocationException()
    class LocationProviderUnavailable(
        @Suppress("unused")
        unavailableProvider: String,
        @Suppress("MemberVisibilityCanBePrivate")
        val availableProviders: List<String>,
    ): RequestLocationException()

    object UserDeniedForegroundLocationPermission: RequestLocationException()
    object UserDeniedEnablingLocationService: RequestLocationException()
    object Timeout: RequestLocationException()
}
