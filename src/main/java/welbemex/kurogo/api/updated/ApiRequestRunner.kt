/*
 * Fetches a URL with a GET request and returns the response body as text, turning the
 * callback-based HTTP client into a suspend function. Headers are applied to the builder before
 * the request is built, and the call is handed to CacheUtils.enqueue with a callback that wraps
 * the coroutine's continuation.
 */
package welbemex.kurogo.api.updated

import app.pagerefresh.CacheUtils
import app.pagerefresh.ContinuationCallback
import app.pagerefresh.HttpFetcher
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request
import okhttp3.Response

class ApiRequestRunner(val httpRequestRunner: HttpFetcher) {

    suspend fun run(requestUrl: String): String? {
        // Sends a GET request for the url and suspends until the callback delivers the response
        val response = suspendCancellableCoroutine<Response> { continuation ->
            val callback = ContinuationCallback(continuation)
            val builder = Request.Builder()
            builder.url(requestUrl)
            builder.method("GET", null)
            CacheUtils.applyHeaders(builder)
            val request = builder.build()
            val useCache = true
            if (!useCache) {
                CacheUtils.httpClient().newCall(request).enqueue(callback)
            } else {
                CacheUtils.enqueue(request, callback)
            }
        }
        // Yields null when the response carries no body.
        return response.body?.string()
    }

}
