package com.welbemex.beacon.campaign

import com.welbemex.beacon.geofence.GeofenceEventPayload
import com.welbemex.beacon.common.message.Message as CampaignMessage
import com.welbemex.beacon.hasBeenTriggeredWithinRecurringWindow
import com.welbemex.beacon.isValidForAppForegroundState
import com.welbemex.beacon.logDebug
import e.j.b.c.repository.BeaconDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A callback that will be invoked on geofence events.
 *
 * @property campaignRepository The repository to access campaigns.
 * @property coroutineScope The coroutine scope to run async jobs.
 * @property getCurrentTimestampSeconds Supplier for the current timestamp in seconds.
 * @property isAppRunningInForeground Supplier for the app state. True if the app is in foreground,
 *   false otherwise.
 * @property getLastTriggerTimestampSeconds Mapper which returns the timestamp of the last trigger
 *   for the given campaign, if present.
 * @property handleTriggeredMessages Consumer for processing the triggered messages.
 */
class GeofenceEventCallback
constructor(
    private val campaignRepository: BeaconDataSource,
    private val coroutineScope: CoroutineScope,
    private val getCurrentTimestampSeconds: () -> Long,
    private val isAppRunningInForeground: () -> Boolean,
    private val getLastTriggerTimestampSeconds: (CampaignMessage) -> Long?,
    private val handleTriggeredMessages: (Collection<CampaignMessage>) -> Unit,
) : (GeofenceEventPayload) -> Unit {
    override fun invoke(payload: GeofenceEventPayload) {
        logDebug("Geofence event: id: ${payload.geofenceId}, type: ${payload.eventType}")

        // Skip launching when the scope is already cancelled, since no work would run in it.
        if (!coroutineScope.isActive) {
            return
        }

        coroutineScope.launch {
            // Read the time once, so the repository query and the recurring-window check use the
            // same instant.
            val currentTimestampSeconds = getCurrentTimestampSeconds()
            val triggeredMessages =
                getTriggeredMessages(
                    currentTimestampSeconds,
                    payload.geofenceId,
                    payload.eventType,
                )

            // The scope can be cancelled while the repository query suspends, so it is checked
            // again before any message is handed on.
            if (!coroutineScope.isActive) {
                return@launch
            }

            // The consumer is never called with an empty collection.
            if (triggeredMessages.isNotEmpty()) {
                handleTriggeredMessages(triggeredMessages)
            }
        }
    }

    private suspend fun getTriggeredMessages(
        currentTimestampSeconds: Long,
        regionId: String,
        eventType: GeofenceEventPayload.EventType,
    ): Collection<CampaignMessage> {
        val campaigns = campaignRepository.findBeacons(regionId, currentTimestampSeconds)
        val triggeredMessages = mutableListOf<CampaignMessage>()

        for (campaign in campaigns) {
            // A campaign is kept only if it fits the app's foreground state, has not fired within
            // its recurring window, and its trigger type matches this event.
            if (
                campaign.isValidForAppForegroundState(isAppRunningInForeground) &&
                    !campaign.hasBeenTriggeredWithinRecurringWindow(
                        currentTimestampSeconds,
                        getLastTriggerTimestampSeconds,
                    )
            ) {
                // The exhaustive mapping means a new trigger type fails to compile until it is
                // mapped here.
                val campaignEventType =
                    when (campaign.trigger.type) {
                        CampaignMessage.Trigger.TriggerType.ENTER -> GeofenceEventPayload.EventType.ENTER
                        CampaignMessage.Trigger.TriggerType.EXIT -> GeofenceEventPayload.EventType.EXIT
                    }

                if (eventType == campaignEventType) {
                    triggeredMessages.add(campaign)
                }
            }
        }

        return triggeredMessages
    }
}
