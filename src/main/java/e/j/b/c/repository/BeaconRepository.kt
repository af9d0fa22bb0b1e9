package e.j.b.c.repository

import com.welbemex.beacon.error.ErrorCodeException
import com.welbemex.beacon.message.Message2

/**
 * Adds fetching and observable streams of messages and error state.
 */
interface BeaconRepository : BeaconDataSource {
    suspend fun fetchBeacons(): Collection<Message2>
    fun observeBeacons(): j.a.m.a<Collection<Message2>>
    fun observeState(): j.a.m.a<ErrorCodeException>
}
