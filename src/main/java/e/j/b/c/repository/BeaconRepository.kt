/*
 * Extends the message data source with fetching, and with observable streams of message
 * collections and of errors.
 */
package e.j.b.c.repository

import com.welbemex.beacon.error.ErrorCodeException
import com.welbemex.beacon.common.message.Message

interface BeaconRepository : BeaconDataSource {
    suspend fun fetchBeacons(): Collection<Message>
    fun observeBeacons(): app.observable.Observable<Collection<Message>>
    fun observeState(): app.observable.Observable<ErrorCodeException>
}
