package app.pagerefresh

import okhttp3.CacheControl
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

/** The app's shared HTTP client ([CacheUtils.getClient]). */
val client: OkHttpClient
    get() = CacheUtils.getClient()

/** Adds the app's user agent and Kurogo headers ([CacheUtils.applyHeaders]). */
fun Request.Builder.applyCacheHeaders(): Request.Builder = CacheUtils.applyHeaders(this)

/** Sends the request to the server, bypassing the cache. */
fun enqueueNetwork(request: Request, callback: Callback) =
    CacheUtils.enqueue(request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build(), callback)
