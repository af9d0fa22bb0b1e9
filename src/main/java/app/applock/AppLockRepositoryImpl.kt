/*
 * Keeps app-lock data in SharedPreferences as a string set of authorities, each with its own
 * timeout under a per-authority key. The lock state is derived rather than stored: the app counts
 * as locked whenever that set is non-empty. The cached result only changes when refreshLockState
 * or clearAppLock replaces it. Because adding or removing authorities leaves the cache alone,
 * callers must refresh to see those changes.
 */
package app.applock

import android.content.SharedPreferences
import app.applock.AppLockRepository.AppLockResult
import androidx.databinding.BaseObservable
import kotlin.jvm.Synchronized
import welbemex.kurogo.R

class AppLockRepositoryImpl(
    private val sharedPreferencesProvider: () -> SharedPreferences
) : BaseObservable(), AppLockRepository {
    // Delegate holding the current lock state
    private var currentAppLockResult: AppLockResult by R.style.bindableProperty(4, buildAppLockResult())

    @Synchronized
    override fun getAppLockResult(): AppLockResult {
        return currentAppLockResult
    }

    /**
     * Rebuilds the result from preferences, so the lock comes back after clearAppLock if any
     * authority is still registered.
     */
    override fun refreshLockState() {
        setAppLockResult(buildAppLockResult())
    }

    override fun setKgoAuthorityTimeout(kgoAuthority: String, timeoutMillis: Long) {
        val editor = sharedPreferencesProvider().edit()
        editor.putLong(timeoutKey(kgoAuthority), timeoutMillis)

        // getKgoAuthorities returns a fresh copy, so the set is read, changed and written back
        // whole. Adding an authority that is already present leaves the set unchanged, but its
        // timeout is still overwritten.
        val kgoAuthorities = getKgoAuthorities()
        kgoAuthorities.add(kgoAuthority)
        editor.putStringSet("app-lock-kgoAuthorities", kgoAuthorities)
        editor.apply()
    }

    /**
     * Takes the smallest positive stored timeout and multiplies it by 1000; stored values of 30
     * and 120 give 30000. Authorities with no stored timeout read as 0 and are skipped, and the
     * result is null when none is positive.
     */
    override fun getTimeoutMillis(): Long? {
        val kgoAuthorities = getKgoAuthorities()
        return kgoAuthorities.map { Pair(it, sharedPreferencesProvider().getLong(timeoutKey(it), 0)) }
            .filter { it.second > 0 }
            .minOfOrNull { it.second }?.times(1000)
    }

    @Synchronized
    override fun clearAppLock() {
        // Unlocks only the cached result; preferences keep every authority, so the next refresh
        // can lock again.
        setAppLockResult(AppLockResult(false))
    }

    override fun removeKgoAuthority(kgoAuthority: String) {
        val editor = sharedPreferencesProvider().edit()
        editor.remove(timeoutKey(kgoAuthority))
        val kgoAuthorities = getKgoAuthorities()
        kgoAuthorities.remove(kgoAuthority)
        editor.putStringSet("app-lock-kgoAuthorities", kgoAuthorities)
        editor.apply()
    }

    private fun buildAppLockResult(): AppLockResult {
        val kgoAuthorities = getKgoAuthorities()
        return AppLockResult(
            isLocked = kgoAuthorities.isNotEmpty(),
            kgoAuthorities = kgoAuthorities.toList()
        )
    }

    private fun timeoutKey(kgoAuthority: String): String {
        return "app-lock-timeout-%s".format(kgoAuthority)
    }

    private fun getKgoAuthorities(): MutableSet<String> {
        // A missing set yields an empty mutable set. The copy means callers never mutate the
        // instance that SharedPreferences returned.
        return sharedPreferencesProvider().getStringSet("app-lock-kgoAuthorities", null)?.toMutableSet()
            ?: mutableSetOf()
    }

    @Synchronized
    private fun setAppLockResult(appLockResult: AppLockResult) {
        currentAppLockResult = appLockResult
    }
}
