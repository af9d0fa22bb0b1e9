/*
 * Predicate that keeps every cookie it is asked about, for use with clearAllCookiesExcept.
 */
package welbemex.kurogo.cookies

import okhttp3.Cookie
import okhttp3.HttpUrl

object KeepAllCookiesPredicate : (HttpUrl, Cookie) -> Boolean {
    override fun invoke(url: HttpUrl, cookie: Cookie): Boolean {
        return true
    }
}
