/*
 * Resumes a suspended coroutine once a WebView cookie operation reports back, after flushing
 * cookies and emptying and saving the stored cookie items.
 */
package app.cache

import android.webkit.ValueCallback
import welbemex.kurogo.cookies.CookieManagerCookieJarAdapter
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ClearCookiesCallback<T>(
    val continuation: Continuation<Unit>,
) : ValueCallback<T?> {
    override fun onReceiveValue(success: T?) {
        CookieManagerCookieJarAdapter.cookieManager.flush()
        val itemRepository = CookieManagerCookieJarAdapter.cookieItemRepository
        // Locks the repository object, which is the same monitor that addCookie's @Synchronized
        // holds, so a clear and an add cannot interleave.
        synchronized(itemRepository) {
            itemRepository.data.items.clear()
            itemRepository.save()
        }
        continuation.resume(Unit)
    }
}
