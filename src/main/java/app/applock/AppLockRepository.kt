/*
 * Contract for an observable app-lock store: authorities get timeouts or are removed, and the
 * current lock result can be read, refreshed or cleared.
 */
package app.applock

import androidx.databinding.Observable

interface AppLockRepository : Observable {
    fun getAppLockResult(): AppLockResult

    fun refreshLockState()

    fun setKgoAuthorityTimeout(kgoAuthority: String, timeoutMillis: Long)

    fun getTimeoutMillis(): Long?

    fun clearAppLock()

    fun removeKgoAuthority(kgoAuthority: String)

    data class AppLockResult(
        val isLocked: Boolean,
        val kgoAuthorities: List<String> = emptyList()
    )
}
