package welbemex.kurogo.network

import android.net.ConnectivityManager
import android.net.NetworkInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.network.NetworkStatus.Connected
import welbemex.kurogo.network.NetworkStatus.Disconnected

/**
 * The app's network state: the monitor and the status flow start connected; a lost network while
 * another one still connects is no disconnection for the flow, the last one lost is.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkStatusChangesTest {
    @Test
    fun lostNetworkIsReportedOnlyWhenNoOtherConnects() {
        val app = KurogoApplication.instance
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val statuses = mutableListOf<NetworkStatus>()
        val scope = CoroutineScope(Dispatchers.Unconfined)
        networkStatusChanges(app).onEach { statuses += it }.launchIn(scope)
        val monitor = app.networkMonitor
        val network = app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!
        try {
            assertEquals(listOf<NetworkStatus>(Connected(Connected.Reason.OTHER)), statuses)
            // Wi-Fi lost, mobile data still up: the flow stays quiet.
            connectivity.networkCallbacks.forEach { it.onLost(network) }
            assertEquals(1, statuses.size)
            assertEquals(Disconnected(Disconnected.Reason.LOST), monitor.status)

            // The last network lost: the flow reports it, and the monitor sees it when asked.
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
            connectivity.networkCallbacks.forEach { it.onLost(network) }
            assertEquals(Disconnected(Disconnected.Reason.LOST), statuses.last())
            assertEquals(false, monitor.isNetworkConnected())

            connectivity.networkCallbacks.forEach { it.onAvailable(network) }
            assertEquals(Connected(Connected.Reason.OTHER), statuses.last())
            assertEquals(Connected(Connected.Reason.OTHER), monitor.status)
        } finally {
            scope.cancel()
        }
    }
}
