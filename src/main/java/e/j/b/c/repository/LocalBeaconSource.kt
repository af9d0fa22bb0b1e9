package e.j.b.c.repository

import com.welbemex.beacon.common.message.Message

/**
 * Adds storing the fetched messages to BeaconDataSource.
 */
interface LocalBeaconSource: BeaconDataSource {
    suspend fun saveMessages(messages: Collection<Message>)
}
