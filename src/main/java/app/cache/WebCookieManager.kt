/*
 * Exposes the WebView cookie manager as a read-only java.net.CookieManager. put ignores response
 * cookies, and the cookie store cannot be obtained.
 */
package app.cache

import java.net.CookieManager
import java.net.CookieStore
import java.net.URI

internal class WebCookieManager(
    val androidCookieManager: android.webkit.CookieManager,
) : CookieManager() {
    override fun getCookieStore(): CookieStore {
        throw UnsupportedOperationException()
    }

    override fun put(uri: URI?, responseHeaders: Map<String, List<String>>?) = Unit

    override fun get(uri: URI?, requestHeaders: Map<String, List<String>>?): Map<String, List<String>> {
        // A null URI, or a URL for which WebView returns no cookies, yields an empty header map.
        val uriS = uri?.toString() ?: return emptyMap()
        return mutableMapOf<String, List<String>>().apply {
            val cookie = androidCookieManager.getCookie(uriS)
            cookie?.let {
                put("Cookie", listOf(it))
            }
        }
    }
}
