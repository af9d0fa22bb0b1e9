/*
 * Reads the messages present at the current time from the data source and feeds the beacons and
 * geofences they reference into two optional proximity streams. update reads once and passes the
 * same message set to both streams, while the public single-stream variants each do their own
 * read. A null stream is skipped. A stream given no items is cleared; otherwise it is flushed and
 * then sent the new items.
 */
package com.welbemex.beacon.campaign

import com.welbemex.beacon.geofence.GeofenceEventPayload
import com.welbemex.beacon.geofence.GeofenceWithConfig
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.getMessagesByTime
import com.welbemex.beacon.logDebug
import app.beacon.model.Beacon
import app.beacon.model.BeaconEventPayload
import app.beacon.trigger.MessageStream
import e.j.b.c.repository.BeaconDataSource

class ProximityServiceStateUpdater(
    private val campaignDataRepository: BeaconDataSource,
    private val beaconService: MessageStream<Beacon, BeaconEventPayload>?,
    private val geofenceService: MessageStream<GeofenceWithConfig, GeofenceEventPayload>?,
    private val getCurrentTimestampSeconds: () -> Long
) {

    private suspend fun <ProximityItemType> updateProximityService(
        service: MessageStream<ProximityItemType, *>,
        proximityItems: Collection<ProximityItemType>
    ) {
        if (proximityItems.isEmpty()) {
            // Clear service
            service.clear()
        } else {
            // Flush runs before submit on every non-empty update.
            service.flush()
            // Add items.
            service.submit(proximityItems)
        }
    }

    suspend fun getPresentMessages(): Collection<Message> {
        // The injected clock supplies the time in seconds, and only the present part of the result
        // is kept.
        return campaignDataRepository.getMessagesByTime(getCurrentTimestampSeconds())
            .present
    }

    private suspend fun updateBeaconService(messages: Collection<Message>) {
        beaconService ?: return
        val beaconMessages = messages.filter { it.beacons.isNotEmpty() }
        // distinct collapses a beacon shared by several messages, so two messages naming the same
        // beacon give one entry.
        val beacons = beaconMessages.flatMap { it.beacons }.distinct()
        updateProximityService(beaconService, beacons)
    }

    private suspend fun updateGeofenceService(messages: Collection<Message>) {
        geofenceService ?: return
        val geofenceMessages = messages.filter { it.geofences.isNotEmpty() }
        // Each geofence is paired with its message's trigger direction and end time, so one
        // geofence used by an ENTER and an EXIT message gives two entries.
        val geofences = geofenceMessages.flatMap { message ->
            message.geofences.map { geofence ->
                GeofenceWithConfig(
                    geofence = geofence,
                    eventType = when (message.trigger.type) {
                        Message.Trigger.TriggerType.ENTER -> GeofenceWithConfig.GeofenceTransition.ENTER
                        Message.Trigger.TriggerType.EXIT -> GeofenceWithConfig.GeofenceTransition.EXIT
                    },
                    endTimestampSeconds = message.trigger.endTimestampSeconds
                )
            }
        }
        updateProximityService(geofenceService, geofences)
    }

    suspend fun update() {
        // A single read keeps both streams working from the same messages.
        val presentMessages = getPresentMessages()
        logDebug("Got ${presentMessages.size} present message(s)")

        updateBeaconService(presentMessages)
        updateGeofenceService(presentMessages)
    }

    /**
     * Each call does a fresh read of the present messages.
     */
    suspend fun updateBeaconService() {
        updateBeaconService(getPresentMessages())
    }

    suspend fun updateGeofenceService() {
        updateGeofenceService(getPresentMessages())
    }
}
