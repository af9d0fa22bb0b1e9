package com.welbemex.beacon.geofence

/**
 * Pairs a geofence id with the transition reported for it.
 */
data class GeofenceEventPayload(val geofenceId: String, val eventType: EventType) {

    /**
     * Basic geofence transitions that can be triggered.
     */
    enum class EventType {
        ENTER,
        EXIT,
        DWELL
    }
}
