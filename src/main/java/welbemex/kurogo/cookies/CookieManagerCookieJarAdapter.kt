/*
 * Bridges OkHttp's CookieJar to the platform WebView CookieManager so HTTP calls and web views
 * share one cookie store. A copy of each cookie's full Set-Cookie text is also stored in a
 * CookieItemRepository under its domain plus path and its name. CookieManager only hands back
 * name=value pairs, so loadCookiesByUrl uses those copies to recover the cookie attributes.
 * Clearing runs through suspend functions that post the removal to a Looper thread and wait for
 * the platform callback. The overloads that take onComplete run these functions in GlobalScope.
 */
package welbemex.kurogo.cookies

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import app.cache.ClearCookiesCallback
import app.cache.CookieItem
import app.cache.CookieItemRepository
import app.cache.FlushCookiesCallback
import app.cache.WebCookieManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import welbemex.kurogo.application.AppConfig
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import java.net.CookieHandler
import kotlin.coroutines.suspendCoroutine

object CookieManagerCookieJarAdapter : CookieJar {
    internal val cookieItemRepository = CookieItemRepository { AppConfig.getGlobalPreferences() }
    val cookieManager: CookieManager
        get() = CookieManager.getInstance()

    init {
        // This runs on first access of the object and installs a wrapper around cookieManager as
        // the process-wide default CookieHandler.
        CookieHandler.setDefault(WebCookieManager(cookieManager))
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Pairs that Cookie.parse rejects become null and are dropped. A URL with no cookies
        // yields an empty list.
        return cookieManager.getCookie(url.toString())?.split(";")?.map {
            Cookie.parse(url, it)
        }?.filterNotNull() ?: listOf()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        storeCookies(url, cookies)
        // Flushing writes the new cookies to persistent storage right away.
        cookieManager.flush()
    }

    /**
     * The removal is posted to the caller's Looper, or to the main Looper when the caller has
     * none. The coroutine stays suspended until the continuation handed to ClearCookiesCallback is
     * resumed.
     */
    suspend fun clearAll(): Unit = suspendCoroutine { continuation ->
        Handler((Looper.myLooper() ?: Looper.getMainLooper())).post(
            Runnable { cookieManager.removeAllCookies(ClearCookiesCallback(continuation)) }
        )
    }

    fun clearAll(onComplete: (() -> Unit)?) {
        // With no dispatcher given, onComplete runs on a background thread, not the caller's
        // thread.
        GlobalScope.launch {
            clearAll()
            onComplete?.invoke()
        }
    }

    /**
     * Works like clearAll, but removes only session cookies and waits on FlushCookiesCallback.
     */
    suspend fun clearSession(): Unit = suspendCoroutine { continuation ->
        Handler((Looper.myLooper() ?: Looper.getMainLooper())).post(
            Runnable { cookieManager.removeSessionCookies(FlushCookiesCallback(continuation)) }
        )
    }

    fun clearSession(onComplete: (() -> Unit)?) {
        GlobalScope.launch {
            clearSession()
            onComplete?.invoke()
        }
    }

    @Synchronized
    fun clearAllCookiesExcept(
        urlsToCheck: Collection<HttpUrl>,
        predicateCookiesToKeep: (HttpUrl, Cookie) -> Boolean,
        onComplete: (() -> Unit)?
    ) {
        // The cookies to keep are captured while the lock is held, before anything is cleared.
        // Once clearAll runs they are gone.
        val cookiesToKeepByUrlMap = loadCookiesByUrl(urlsToCheck).mapValues {
            val cookiesToKeep = mutableListOf<Cookie>()
            for (cookie in it.value)
                if (predicateCookiesToKeep(it.key, cookie))
                    cookiesToKeep.add(cookie)
            cookiesToKeep
        }.toList()
        // The clear and restore finish after this method has returned and released its lock.
        // Cookies saved in between can be wiped.
        GlobalScope.launch {
            clearAll()
            cookiesToKeepByUrlMap.forEach {
                storeCookies(it.first, it.second)
            }
            cookieManager.flush()
            onComplete?.invoke()
        }
    }

    // Rebuilds each cookie from its stored Set-Cookie header so that its attributes are kept.
    fun loadCookiesByUrl(
        urls: Collection<HttpUrl>
    ): Map<HttpUrl, Collection<Cookie>> {
        return urls.associateWith { loadForRequest(it) }
            .mapValues { (url, cookies) ->
                mutableListOf<Cookie>().apply {
                    for (cookie in cookies)
                        // A cookie with no repository entry, or whose stored header no longer
                        // parses, is skipped. The result can therefore hold fewer cookies than
                        // loadForRequest returned.
                        cookieItemRepository.getCookieItem(url, cookie.name)
                            ?.let { item ->
                                Cookie.parse(url, item.setCookieHeader)?.let {
                                    add(it)
                                }
                            }
                }
            }
    }

    @Synchronized
    private fun storeCookies(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { cookie ->
            cookieManager.setCookie(url.toString(), cookie.toString())
            // The repository key joins domain and path directly. For example, domain example.com
            // with path / gives example.com/.
            cookieItemRepository.addCookie(
                CookieItem(cookie.domain + cookie.path, cookie.name, cookie.toString())
            )
        }
    }
}
