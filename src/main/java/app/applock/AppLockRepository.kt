package app.applock

import d.m.i_2

interface AppLockRepository : i_2 {
    fun getAppLockResult(): AppLockResult

    fun refreshLockState()

    fun setKgoAuthorityTimeout(kgoAuthority: String, timeoutMillis: Long)

    fun getTimeoutMillis(): Long?

    fun clearAppLock()

    fun removeKgoAuthority(kgoAuthority: String)

    /**
     * kgoAuthorities defaults to empty, which is how clearAppLock builds its result.
     */
    data class AppLockResult(
        val isLocked: Boolean,
        val kgoAuthorities: List<String> = emptyList()
    )
}
