/*
 * Turns beacon events into messages to deliver. invoke starts a coroutine on the given scope,
 * picks a query by payload type, filters the results and passes any that remain to
 * handleTriggeredMessages. Ranged beacons yield ENTER messages within trigger distance, and
 * monitor OUTSIDE events yield EXIT messages. Both paths query campaignDataRepository.saveBeacon
 * with the current timestamp and share isEligibleTrigger, so the foreground and recurring-window
 * rules apply equally to each.
 */
package com.welbemex.beacon.campaign

import app.beacon.model.Beacon
import app.beacon.model.BeaconEventPayload
import app.beacon.model.RangeEventPayload
import app.beacon.model.Region
import e.j.b.c.repository.BeaconDataSource
import com.welbemex.beacon.monitoring.MonitorEventPayload
import com.welbemex.beacon.common.message.Message
import com.welbemex.beacon.hasBeenTriggeredWithinRecurringWindow
import com.welbemex.beacon.isValidForAppForegroundState
import com.welbemex.beacon.logDebug
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Callable that accepts a [BeaconEventPayload] as a parameter and handles a beacon [Message] trigger event.
 */
class BeaconMessageEventCallback(
    private val campaignDataRepository: BeaconDataSource,
    private val coroutineScope: CoroutineScope,
    private val getCurrentTimestampSeconds: () -> Long,
    private val isAppRunningInForeground: () -> Boolean,
    private val getLastTriggerTimestampSeconds: (Message) -> Long?,
    private val handleTriggeredMessages: (Collection<Message>) -> Unit
) : (BeaconEventPayload) -> Unit {

    /**
     * Builds a query beacon from the region's UUID, major and minor ids only, so exit matching
     * uses those ids and applies no distance check.
     */
    private suspend fun getMessagesForExitedRegion(
        monitorEventRegion: Region,
        eventTimestampSeconds: Long
    ): Collection<Message> {
        // create beacon from region for query
        val beacon = Beacon.create(
            uuid = monitorEventRegion.beaconUuid,
            majorIdentifier = monitorEventRegion.beaconMajorId,
            minorIdentifier = monitorEventRegion.beaconMinorId
        )

        // retrieve matching trigger messages
        val matchingTriggers =
            campaignDataRepository.saveBeacon(beacon, eventTimestampSeconds)

        // filter out trigger messages that do not meet eligibility requirements
        return matchingTriggers.filter {
            // The type is checked first, so the short-circuit && runs the eligibility checks only
            // for EXIT messages.
            it.trigger.type == Message.Trigger.TriggerType.EXIT && isEligibleTrigger(
                it,
                eventTimestampSeconds
            )
        }
    }

    /**
     * A message passes only when isValidForAppForegroundState returns true and
     * hasBeenTriggeredWithinRecurringWindow returns false for the event timestamp.
     */
    private fun isEligibleTrigger(
        trigger: Message,
        eventTimestampSeconds: Long
    ): Boolean = trigger.isValidForAppForegroundState(isAppRunningInForeground) &&
            !trigger.hasBeenTriggeredWithinRecurringWindow(
                eventTimestampSeconds,
                getLastTriggerTimestampSeconds
            )

    /**
     * Returns the [Message]s eligible for delivery for a ranged beacon [beacon].
     */
    private suspend fun getMessagesForRangedBeacon(
        beacon: Beacon,
        eventTimestampSeconds: Long
    ): Collection<Message> {

        // retrieve matching trigger messages
        val matchingTriggers = campaignDataRepository.saveBeacon(beacon, eventTimestampSeconds)

        return matchingTriggers
            .filter { trigger ->
                when (trigger.trigger.type) {
                    // Any type other than ENTER, EXIT included, is dropped for ranging events.
                    Message.Trigger.TriggerType.ENTER -> {
                        // no trigger distance (or zero) means any ranged distance is in range
                        beacon.distance?.let { distance ->
                            val triggerDistanceMeters = trigger.trigger.triggerDistanceMeters
                            // A beacon with a null distance makes let yield null, so == true fails
                            // and the message is dropped. For example, a distance of 3.2 with a 5f
                            // trigger distance passes because 3.2 <= 5, while 6.0 fails.
                            triggerDistanceMeters == null || triggerDistanceMeters == 0f ||
                                    distance.toFloat() <= triggerDistanceMeters
                        } == true && isEligibleTrigger(trigger, eventTimestampSeconds)
                    }
                    else -> false
                }
            }
    }

    override fun invoke(payload: BeaconEventPayload) {
        // Skips launching any work when the scope has already been cancelled.
        if (!coroutineScope.isActive) return

        coroutineScope.launch {
            // Null marks payloads that deliver nothing: INSIDE monitor events and any other
            // payload type.
            val messages: Collection<Message>? = when (payload) {
                is RangeEventPayload -> {
                    logDebug("Ranging event: region ${payload.region.id} - beacon: ${payload.beacon}")
                    // The timestamp is read when the query starts, not taken from the payload.
                    getMessagesForRangedBeacon(payload.beacon, getCurrentTimestampSeconds.invoke())
                }

                is MonitorEventPayload -> {
                    when (payload.eventType) {
                        MonitorEventPayload.EventType.OUTSIDE -> {
                            getMessagesForExitedRegion(
                                payload.region,
                                getCurrentTimestampSeconds.invoke()
                            )
                        }
                        else -> null
                    }
                }
                else -> null
            }

            // Checked again because the scope may have been cancelled while the suspending
            // repository query ran; empty results are not delivered.
            if (!coroutineScope.isActive || messages.isNullOrEmpty()) return@launch

            handleTriggeredMessages.invoke(messages)
        }
    }
}
