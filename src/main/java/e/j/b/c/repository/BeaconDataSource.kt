package e.j.b.c.repository

import com.welbemex.beacon.common.message.Message
import app.beacon.model.Beacon

interface BeaconDataSource {
    suspend fun findBeacons(eventType: String, userTime: Long?): Collection<Message>

    suspend fun loadBeacons(): Collection<Message>

    /**
     * Takes a Beacon and a nullable expirationTime, and returns the resulting messages.
     */
    suspend fun saveBeacon(message2: Beacon, expirationTime: Long?): Collection<Message>
}
