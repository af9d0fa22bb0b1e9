/*
 * A completion-style callback that clears the service's monitorJob on every call and ignores the
 * Throwable.
 */
package com.welbemex.beacon.altbeacon

internal class ServiceUnbindHandler(
        private val service: AltBeaconProximityService
) : (Throwable?) -> Unit {

    override fun invoke(p1: Throwable?) {
        service.monitorJob = null
    }
}
