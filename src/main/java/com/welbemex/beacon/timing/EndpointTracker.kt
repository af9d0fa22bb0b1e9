package com.welbemex.beacon.timing

// Holds the source of the current time in seconds; EndpointResult records when a segment started or stopped
class EndpointTracker(val getCurrentTimestampSeconds: () -> Long) {
    /**
     * Timestamps come from the injected clock in whole seconds, so events within one second share
     * a value.
     */
    data class EndpointResult(
        val timestampSeconds: Long,
        val type: EventType
    )

    enum class EventType {
        START,
        STOP
    }
}
