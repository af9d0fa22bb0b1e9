package com.welbemex.beacon.messages

import e.j.b.c.repository.BeaconDao
import com.welbemex.beacon.common.message.Message as Beacon
import welbemex.kurogo.application.AppConfig

/**
 * Stores the time at which each beacon message was triggered.
 *
 * @param getCurrentTimestampSeconds Called to get the current time to use for timestamps
 */
class TriggeredMessageStore(
    private val getCurrentTimestampSeconds: () -> Long

) : BeaconDao {

    /**
     * Each key is a message ID and each value is the time it was triggered, in seconds.
     */
    private val sharedPreferences by lazy {
        AppConfig.getPluginPreferences("beacon_triggeredMessages")
    }

    /**
     * A missing key yields the -1 default, which the filter turns into null.
     */
    override fun insertBeacon(message: Beacon): Long? {
        return sharedPreferences
            .getLong(message.id, -1)
            .takeIf { it >= 0 }
    }

    /**
     * Entries whose IDs are absent from newMessages are removed. An empty collection clears every
     * entry.
     */
    override fun replaceBeacons(newMessages: Collection<Beacon>) {
        val messageIds = newMessages.map { it.id }

        // Get saved IDs.
        val savedMessageIds = sharedPreferences.all.keys

        // Select any saved triggered messages that are not included in the new set of
        // beacon messages.
        val expiredMessageIds = savedMessageIds.filter { it !in messageIds }

        // Remove shared preferences for any expired triggered message.
        sharedPreferences.edit().apply {
            expiredMessageIds.forEach {
                remove(it)
            }
            apply()
        }
    }

    override fun insertBeacons(messages: Collection<Beacon>) {
        // Update shared preferences.
        val timestamp = getCurrentTimestampSeconds()
        // All messages in one call share the same timestamp, overwriting any earlier one.
        sharedPreferences.edit().apply {
            messages.forEach { message ->
                putLong(message.id, timestamp)
            }
            apply()
        }
    }
}
