/*
 * Collector that shows the given dialog for every network status it receives, whatever that status
 * is.
 */
package welbemex.kurogo.dependencies

import android.app.AlertDialog
import kotlinx.coroutines.flow.FlowCollector
import welbemex.kurogo.network.NetworkStatus

internal class NetworkStatusDialogCollector(private val dialog: AlertDialog) :
    FlowCollector<NetworkStatus> {
    override suspend fun emit(networkStatus: NetworkStatus) {
        dialog.show()
    }
}
