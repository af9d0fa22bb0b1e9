package com.welbemex.beacon.geofence

import geofence.model.Geofence

/**
 * A wrapped geofence object that includes relevant configuration information.
 *
 * @property geofence The geofencing region object, responsible for producing the coordinates of the region.
 * @property eventType Whether this geofence should be used for entry or exit events.
 * @property endTimestampSeconds Optional end time of the geofence, in epoch seconds.
 */
data class GeofenceWithConfig(
    val geofence: Geofence,
    val eventType: GeofenceTransition,
    val endTimestampSeconds: Long?
) {

    /**
     * The possible geofence triggers.
     */
    enum class GeofenceTransition {
        /**
         * Only entry and exit are configurable; unlike GeofenceEventPayload.EventType, there is no
         * DWELL value here.
         */
        ENTER,
        EXIT
    }
}
