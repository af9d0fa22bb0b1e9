/*
 * Forwards each network status into a producer channel after a one second delay; send can also
 * suspend while the channel is full.
 */
package welbemex.kurogo.dependencies

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import welbemex.kurogo.network.NetworkStatus

internal class NetworkStatusForwarder(private val channel: ProducerScope<NetworkStatus>) :
    suspend (NetworkStatus) -> Unit {
    override suspend fun invoke(networkStatus: NetworkStatus) {
        delay(1000)
        channel.send(networkStatus)
    }
}
