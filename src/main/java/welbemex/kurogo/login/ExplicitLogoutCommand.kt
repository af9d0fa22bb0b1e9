package welbemex.kurogo.login

import android.app.Activity
import android.util.Log
import app.renvitro.RenviTroCreator
import app.launch.UrlNavigator
import app.login.LoginResultDataPersistor
import app.pagerefresh.CacheUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import welbemex.kurogo.R
import welbemex.kurogo.activity.ModuleActivity
import welbemex.kurogo.api.updated.LoginApiResponse
import welbemex.kurogo.application.AppConfig
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Signs out of the given list of auth authorities.
 */
public class ExplicitLogoutCommand
internal constructor() {

    /**
     * Signs the user out of all the given authorites.
     */
    public suspend fun signOutAll(
        activity: Activity?,
        authorities: List<String>,
    ) {
        // ModuleActivity callers go through signOut, which also navigates to the chosen URL; the
        // code below only computes it.
        if (activity is ModuleActivity) {
            // Use the ModuleActivity-specific signOut method
            signOut(activity, authorities)
            return
        }

        // Track the return URLs for each logout request and find the one to navigate to.
        // If none of them have a return URL, fall back to the root.
        val logoutResponseMap = mutableMapOf<String, String>()

        coroutineScope {
            val asyncTasks =
                authorities.map { authority ->
                    // Wrap each in an async/await so that we can run them all in parallel
                    async {
                        // Each task catches its own errors, so one failing authority never cancels
                        // its siblings inside coroutineScope.
                        try {
                            signOutAuthority(authority)?.let { url ->
                                logoutResponseMap[authority] = url
                            }
                        } catch (throwable: Throwable) {
                            Log.e(
                                "ExplicitLogoutCommand",
                                "Error signing out from authority $authority",
                                throwable,
                            )
                        }
                    }
                }
            // Every authority has finished or failed before the return URL is picked.
            asyncTasks.awaitAll()

            val urlToNavigateTo = findUrlToNavigateTo(authorities, logoutResponseMap)
            // Cookies are cleared only when no authority produced a return URL, including when
            // every sign-out failed.
            if (urlToNavigateTo == null) {
                R.style.clearCookies()
            }
            return@coroutineScope RenviTroCreator.create(urlToNavigateTo ?: AppConfig.rootServer)
        }
    }

    private suspend fun signOutAuthority(authority: String): String? {
        return suspendCoroutine { cont ->
            val persistor = LoginResultDataPersistor
            // Thrown inside the suspendCoroutine block, so it reaches the caller's per-authority
            // catch and is logged.
            if (!persistor.initialized) {
                throw Exception("Call init() first to initialize this object with dependencies")
            }
            // No stored logout URL leaves apiUrl null and fails this authority below.
            val logoutPath = persistor.getGlobalPreferences().getString(persistor.logoutTokenKey(authority), null)
            val apiUrl = logoutPath?.let { RenviTroCreator.create(it)?.externalUrl }

            if (apiUrl != null) {
                CacheUtils.fetch(
                    apiUrl,
                    object : Callback {
                        override fun onFailure(
                            call: Call,
                            e: IOException,
                        ) = cont.resumeWithException(e)

                        override fun onResponse(
                            call: Call,
                            response: Response,
                        ) {
                            // use closes the response; a null result from the block falls through
                            // to the "No response body" failure.
                            response
                                .use {
                                    return@use if (response.isSuccessful) response.body?.string() else null
                                }
                                ?.also { responseString ->
                                    LoginApiResponse.fromJson(responseString).run {
                                        // The coroutine resumes only when persistLoginResult
                                        // invokes this callback.
                                        persistor.persistLoginResult(this) {
                                            // A null returnUrl resumes with null, so this
                                            // authority adds no entry to the map.
                                            cont.resume(this.returnUrl)
                                        }
                                    }
                                }
                                ?: cont.resumeWithException(Exception("No response body"))
                        }
                    },
                )
            } else {
                cont.resumeWithException(Exception("Error getting logout API URL for authority $authority"))
            }
        }
    }

    /**
     * Signs out from a ModuleActivity and navigates to the resulting URL.
     */
    internal suspend fun signOut(
        activity: ModuleActivity,
        authorities: List<String>,
    ) {
        // Track the return URLs for each logout request and find the one to navigate to.
        // If none of them have a return URL, fall back to the root.
        val logoutResponseMap = mutableMapOf<String, String>()

        val urlToNavigateTo =
            coroutineScope {
                val asyncTasks =
                    authorities.map { authority ->
                        // Wrap each in an async/await so that we can run them all in parallel
                        async {
                            try {
                                signOutAuthority(authority)?.let { url ->
                                    logoutResponseMap[authority] = url
                                }
                            } catch (throwable: Throwable) {
                                Log.e(
                                    "ExplicitLogoutCommand",
                                    "Error signing out from authority $authority",
                                    throwable,
                                )
                            }
                        }
                    }
                asyncTasks.awaitAll()

                // Cookies are cleared only when no authority produced a return URL.
                val returnUrl = findUrlToNavigateTo(authorities, logoutResponseMap)
                if (returnUrl == null) {
                    R.style.clearCookies()
                }
                RenviTroCreator.create(returnUrl ?: AppConfig.rootServer)
            }

        // No navigation happens when RenviTroCreator.create returns null.
        urlToNavigateTo?.let {
            UrlNavigator.navigateToUrl(
                activity,
                it,
            )
        }
    }

    // Authorities are checked from last to first; the first one with a recorded return URL wins.
    private fun findUrlToNavigateTo(
        authorities: List<String>,
        logoutResponseMap: Map<String, String>,
    ): String? {
        // Example: with authorities [a, b, c] and URLs recorded for a and b, b's URL is returned.
        for (authority in authorities.reversed()) {
            if (logoutResponseMap.containsKey(authority)) {
                return logoutResponseMap[authority]
            }
        }
        return null
    }
}
