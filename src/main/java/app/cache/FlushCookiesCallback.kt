/*
 * Resumes a waiting coroutine once a WebView cookie operation finishes, first flushing the shared
 * cookie manager to persistent storage.
 */
package app.cache

import android.webkit.ValueCallback
import welbemex.kurogo.cookies.CookieManagerCookieJarAdapter
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class FlushCookiesCallback<T>(
    val continuation: Continuation<Unit>,
) : ValueCallback<T?> {
    override fun onReceiveValue(success: T?) {
        CookieManagerCookieJarAdapter.cookieManager.flush()
        continuation.resume(Unit)
    }
}
