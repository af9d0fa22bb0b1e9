/*
 * Models connection state as two cases, each carrying a reason that records which callback or
 * check produced it.
 */
package welbemex.kurogo.network

sealed class NetworkStatus {
    data class Connected(val reason: Reason) : NetworkStatus() {
        enum class Reason {
            UNBLOCKED,
            OTHER,
        }
    }

    data class Disconnected(val reason: Reason) : NetworkStatus() {
        enum class Reason {
            BLOCKED,
            LOST,
            UNAVAILABLE,
        }
    }
}
