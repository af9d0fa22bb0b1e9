/*
 * Tracks device network state by registering a connectivity callback at construction that writes
 * every change into the observable status property and into statusSubject. Each callback builds a
 * NetworkStatus, stores it in status, raises a data-binding property change, then hands the same
 * value to statusSubject, so both channels see one value per event. isNetworkConnected instead
 * asks ConnectivityManager directly and does not read status.
 */
package welbemex.kurogo.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.getSystemService
import androidx.databinding.BaseObservable
import app.observable.ObserverList
import welbemex.kurogo.network.NetworkStatus.Connected
import welbemex.kurogo.network.NetworkStatus.Disconnected

/**
 * Monitor the status of the device's network connection.
 */
class NetworkMonitor(
    context: Context,
) : BaseObservable() {

    private val appContext = context.applicationContext

    /**
     * Lazy, so the callback instance is created on first use, which is the registration in init.
     */
    private val networkCallback: NetworkStatusCallback by lazy {
        NetworkStatusCallback()
    }
    private val statusSubject = ObserverList<NetworkStatus>()

    @JvmField
    var status: NetworkStatus? = null

    /**
     * If ConnectivityManager is unavailable, no callback is registered and status stays
     * null.
     */
    init {
        appContext.getSystemService<ConnectivityManager>()?.let { connectivityManager ->
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                networkCallback,
            )
        }
    }

    /**
     * Queries the active network on each call rather than reading status.
     */
    fun isNetworkConnected(): Boolean {
        return appContext.getSystemService<ConnectivityManager>()?.let { connectivityManager ->
            connectivityManager.activeNetworkInfo?.isConnected == true
        } == true
    }

    /**
     * Synchronized callbacks apply status updates one at a time, so status and the
     * notifications stay in the same order.
     */
    inner class NetworkStatusCallback : ConnectivityManager.NetworkCallback() {
        @Synchronized
        override fun onAvailable(network: Network) {
            // Any available network reports Connected with OTHER; the network argument is not
            // inspected.
            val status = NetworkStatus.Connected(Connected.Reason.OTHER)
            this@NetworkMonitor.status = status
            // Notify data binding observers of the changed property.
            notifyPropertyChanged(5)

            statusSubject.setValue(status)
        }

        @Synchronized
        override fun onLost(network: Network) {
            // Losing any one network sets Disconnected(LOST), because no other network is checked
            // before the value is stored.
            val status = NetworkStatus.Disconnected(Disconnected.Reason.LOST)
            this@NetworkMonitor.status = status
            notifyPropertyChanged(5)

            statusSubject.setValue(status)
        }

        @Synchronized
        override fun onUnavailable() {
            val status = NetworkStatus.Disconnected(Disconnected.Reason.UNAVAILABLE)
            this@NetworkMonitor.status = status
            notifyPropertyChanged(5)

            statusSubject.setValue(status)
        }

        @Synchronized
        @RequiresApi(Build.VERSION_CODES.Q)
        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            val status = if (!blocked) {
                NetworkStatus.Connected(Connected.Reason.UNBLOCKED)
            } else {
                NetworkStatus.Disconnected(Disconnected.Reason.BLOCKED)
            }
            this@NetworkMonitor.status = status
            notifyPropertyChanged(5)

            statusSubject.setValue(status)
        }

    }
}
