/*
 * Answers true for any network status except Connected, so only a live connection yields false.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.network.NetworkStatus

internal class InternetConnectionPredicate : suspend (NetworkStatus) -> Boolean {
    override suspend fun invoke(networkStatus: NetworkStatus): Boolean =
        networkStatus !is NetworkStatus.Connected
}
