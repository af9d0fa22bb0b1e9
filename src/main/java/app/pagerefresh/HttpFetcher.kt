/*
 * Runs an HTTP request described by HttpRequestParams as a suspending call: it builds the request,
 * enqueues it asynchronously and suspends until ContinuationCallback resumes with the Response or
 * exception.
 */
package app.pagerefresh

import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.Response
import kotlinx.coroutines.suspendCancellableCoroutine

class HttpFetcher {

    suspend fun fetch(
        params: HttpRequestParams,
            ): Response {
        return suspendCancellableCoroutine<Response> { cont ->
            val callback = ContinuationCallback(cont)
            val requestBuilder = Request.Builder()
                .url(params.requestUrl)
                .method(params.method, null)
            if (params.headers != null) {
                requestBuilder.headers(params.headers.toHeaders())
            }

            requestBuilder.applyCacheHeaders()
            val request = requestBuilder.build()

            // Forced-network requests go through enqueueNetwork, and all others are enqueued on
            // client directly.
            if (params.isForceNetwork) {
                enqueueNetwork(request, callback)
            } else {
                client.newCall(request).enqueue(callback)
            }
        }
    }

}
