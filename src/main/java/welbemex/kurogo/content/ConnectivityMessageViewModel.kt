/*
 * Turns a stream of network statuses into connection state for a connectivity snackbar. It also
 * carries an offline message string and a flow of refresh requests, which the refresh extension
 * feeds.
 */
package welbemex.kurogo.content

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import app.menu.MenuItemBaseViewModel
import resources.ResourceProvider
import com.welbemex.imodo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import welbemex.kurogo.network.NetworkStatus

class ConnectivityMessageViewModel(
    networkStatus: Flow<NetworkStatus>,
    resourceProvider: ResourceProvider,
    val coroutineScope: CoroutineScope,
) : MenuItemBaseViewModel(R.layout.connectivity_snackbar) {

    private val networkStatusFlow = networkStatus
    private val connectedState = MutableLiveData(false)

    /**
     * Emits nothing until the first Connected status arrives, so observers never see an early
     * false. After that, any status other than Disconnected reads as true. The block is cancelled
     * once it has had no active observers for 5 seconds.
     */
    val isConnected: LiveData<Boolean> = liveData(timeoutInMs = 5_000L) {
        // Wait until a connection has been reported for the first time
        networkStatusFlow.takeWhile { it !is NetworkStatus.Connected }.collect()
        // Then forward the changes in connection status afterwards
        emitSource(networkStatusFlow.map { it !is NetworkStatus.Disconnected }.asLiveData())
    }

    val offlineMessage = resourceProvider.getString(R.string.showing_offline_content)

    /**
     * Has no replay or buffer, so a request emitted while nothing is collecting is dropped.
     */
    val refreshRequests = MutableSharedFlow<Unit>()

}
