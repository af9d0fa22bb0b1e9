/*
 * Exposes connectivity as a cold Flow: each collection registers its own callback for
 * internet-capable networks, emits the current state once, then forwards callback events until the
 * collector cancels. ChannelNetworkCallback checks the active network again before sending
 * disconnect states, so losing one network while another is still connected emits nothing. JvmName
 * fixes the name of the Java facade class.
 */
@file:JvmName("NetworkMonitorKt")

package welbemex.kurogo.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.content.getSystemService
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import welbemex.kurogo.network.NetworkStatus.Connected
import welbemex.kurogo.network.NetworkStatus.Disconnected

/**
 * Returns a Flow of NetworkStatus values that reflect the status of the network connection.
 */
fun networkStatusChanges(
    context: Context,
): Flow<NetworkStatus> = callbackFlow {
    context.applicationContext.getSystemService<ConnectivityManager>()?.let { connectivityManager ->
        val callback = ChannelNetworkCallback(context, this)
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            callback,
        )

        // Sends the state queried right now, so a collector gets a value before any callback
        // arrives; trySend does not suspend, and a value the buffer cannot take is dropped.
        trySend(
            if (context.isNetworkConnected()) {
                Connected(Connected.Reason.OTHER)
            } else {
                Disconnected(Disconnected.Reason.UNAVAILABLE)
            }
        )

        awaitClose {
            // Runs when the collector cancels or the channel closes, so each collection releases
            // its own callback.
            connectivityManager.unregisterNetworkCallback(callback)
        }
    }
}

@SuppressLint("MissingPermission")
private fun Context.isNetworkConnected(): Boolean {
    return applicationContext.getSystemService<ConnectivityManager>()?.let { connectivityManager ->
        connectivityManager.activeNetworkInfo?.isConnected
    } == true
}

private class ChannelNetworkCallback(
    private val context: Context,
    private val producerScope: ProducerScope<NetworkStatus>,
) : ConnectivityManager.NetworkCallback() {

    /**
     * Recomputed on every read from the active network, never cached.
     */
    private val isConnected: Boolean
        get() = context.isNetworkConnected()

    override fun onAvailable(network: Network) {
        producerScope.trySend(Connected(Connected.Reason.OTHER))
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
        val status = if (!blocked) {
            Connected(Connected.Reason.UNBLOCKED)
        } else {
            // Disconnected(BLOCKED) is sent only when the active network also reports not
            // connected; otherwise nothing is sent.
            if (!blocked || isConnected) {
                return
            }
            Disconnected(Disconnected.Reason.BLOCKED)
        }
        producerScope.trySend(status)
    }

    override fun onLost(network: Network) {
        // Example: with Wi-Fi and cellular both up, losing cellular leaves the active network
        // connected, so no LOST is sent.
        if (!isConnected) {
            producerScope.trySend(Disconnected(Disconnected.Reason.LOST))
        }
    }

    override fun onUnavailable() {
        super.onUnavailable()

        if (!isConnected) {
            producerScope.trySend(Disconnected(Disconnected.Reason.UNAVAILABLE))
        }
    }
}
