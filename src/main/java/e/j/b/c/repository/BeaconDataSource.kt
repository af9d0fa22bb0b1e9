package e.j.b.c.repository

import com.welbemex.beacon.message.Message2
import app.beacon.model.Beacon2

interface BeaconDataSource {
    suspend fun findBeacons(eventType: String, userTime: Long?): Collection<Message2>

    suspend fun loadBeacons(): Collection<Message2>

    /**
     * Takes a Beacon2 and a nullable expirationTime, and returns the resulting messages.
     */
    suspend fun saveBeacon(message2: Beacon2, expirationTime: Long?): Collection<Message2>
}
