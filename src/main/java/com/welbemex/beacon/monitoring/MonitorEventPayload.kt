package com.welbemex.beacon.monitoring

import app.beacon.model.BeaconEventPayload
import app.beacon.model.Region

/**
 * MonitorEventPayloads provide additional context data on monitoring events to message processors. This class
 * provides a generic payload on monitoring events based on the monitored region and event type.
 */
data class MonitorEventPayload(
    val region: Region,
    val eventType: EventType
) : BeaconEventPayload() {
    /**
     * INSIDE events yield no messages in BeaconMessageEventCallback; only OUTSIDE triggers EXIT
     * messages.
     */
    enum class EventType { INSIDE, OUTSIDE }
}
