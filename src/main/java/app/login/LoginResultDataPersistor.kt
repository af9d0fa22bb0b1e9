/*
 * Records what a login API response means for its authority. A login saves the logout API url and
 * the serialized user attributes in the global preferences. A logout removes the url, and every
 * non-login response removes the attributes. Either way, the authority's app-lock timeout is set
 * or cleared in the repository. Responses without an authority skip all storage. The caller must
 * assign the three dependency properties and set initialized before persistLoginResult runs. When
 * the login options ask for it, web cookies are cleared on the coroutine scope before onComplete
 * runs.
 */
package app.login

import android.content.SharedPreferences
import android.webkit.CookieManager
import app.applock.AppLockRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import welbemex.kurogo.api.updated.LoginApiResponse
import welbemex.kurogo.fromMapToObjectNode

/**
 *
 * 1. Persist the logout api url to the global preferences
 * 2. Persist the user attributes to the global preferences
 * 3. Set custom timeout for authority
 */
object LoginResultDataPersistor : LoginConstants {
    /**
     * Only this flag is checked; an unassigned lateinit property below still fails with
     * UninitializedPropertyAccessException when first used.
     */
    var initialized = false
    lateinit var getGlobalPreferences: () -> SharedPreferences
    lateinit var coroutineScope: CoroutineScope
    lateinit var getAppLockRepository: () -> AppLockRepository

    fun persistLoginResult(
        loginApiResponse: LoginApiResponse,
        onComplete: (() -> Unit)?
    ) {
        if (!initialized) {
            throw Exception("Call init() first to initialize this object with dependencies")
        }
        // store logout token
        val authority = loginApiResponse.authority

        //region store or delete logout api url
        if (authority != null) {
            when (loginApiResponse.actionType) {
                LoginApiResponse.ActionType.LOGIN -> {
                    getGlobalPreferences().edit().apply {
                        putString(logoutTokenKey(authority), loginApiResponse.logoutApiUrl)
                        apply()
                    }
                }
                LoginApiResponse.ActionType.LOGOUT -> {
                    getGlobalPreferences().edit().apply {
                        remove(logoutTokenKey(authority))
                        apply()
                    }
                }
            }
        }
        //endregion

        // persist auth timeout
        if (authority != null) {
            // Only a positive timeout is kept: null or 0 becomes null and removes the authority's
            // entry, while 300 is stored as 300.
            val timeout = if ((loginApiResponse.appLockTimeoutSeconds ?: 0L) > 0L) {
                loginApiResponse.appLockTimeoutSeconds
            } else {
                null
            }
            getAppLockRepository().run {
                if (timeout != null) {
                    setKgoAuthorityTimeout(authority, timeout)
                } else {
                    removeKgoAuthority(authority)
                }
            }
        }

        // persist extra user attributes
        if (authority != null) {
            val userAttributes = loginApiResponse.userAttributes
            // Any action type other than LOGIN deletes the stored attributes.
            if (loginApiResponse.actionType == LoginApiResponse.ActionType.LOGIN) {
                getGlobalPreferences().edit().apply {
                    putString(
                        userAttributesKey(authority),
                        userAttributes.fromMapToObjectNode().toString()
                    )
                    apply()
                }
            } else {
                getGlobalPreferences().edit().apply {
                    remove(userAttributesKey(authority))
                    apply()
                }
            }
        }

        // clear cookies on logout/login
        // look for a login option called `clearSessionData`, if you find it... clear the cookies
        if (loginApiResponse.loginOptions.contains("clearSessionData")) {
            // Here onComplete runs from the launched coroutine, after the cookies are flushed.
            clearCookiesOnSignOut(onComplete)
        } else {
            onComplete?.invoke()
        }
    }

    private fun clearCookiesOnSignOut(onComplete: (() -> Unit)?) {
        coroutineScope.launch {
            // With a null callback, removal finishes without notice; flush then writes the cookie
            // store to persistent storage.
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
            onComplete?.invoke()
        }
    }

    /**
     * For authority "abc" this gives "logout-token-abc"; the same key is used to write and to
     * remove the entry.
     */
    fun logoutTokenKey(authority: String) = "logout-token-%s".format(authority)
    fun userAttributesKey(authority: String) = "user-attributes-%s".format(authority)
}
