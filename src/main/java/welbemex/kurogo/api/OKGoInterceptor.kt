/*
 * Intercepts every OkHttp call to tie network traffic to the page on screen. It adds a Referer
 * taken from the current KgoFragment's page, and retries a 504 over the network. If the device is
 * offline it broadcasts a connectivity change and throws instead. It follows redirects by hand, up
 * to a limit, handing some targets to pageCallback or UrlNavigator. A response served only from
 * cache starts a forced-network background refresh, tagged with the params map; backgroundCallback
 * then refreshes the displayed page. A tagged background call re-entering intercept has its
 * response saved, or turned into an exception for 304 and 401. pageCallback and headersCallback
 * must be assigned before intercept reaches them.
 */
package welbemex.kurogo.api

import android.content.Intent
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welbemex.imodo.R
import app.activityresult.KurogoBaseActivity
import app.util.CachePolicy
import app.browser.KgoFragment
import app.page.PageOptions
import app.launch.ContentUtils
import app.launch.UrlNavigator
import app.pagerefresh.CacheUtils
import app.pagerefresh.PageOptions as PageReference
import app.pagerefresh.PageRefreshData
import app.pagerefresh.PageRefreshOptions
import app.pagerefresh.RefreshHeaderCallbacks
import app.pagerefresh.RefreshHeaderOptions
import app.pagerefresh.UpdatedContentMessageRequest
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro
import j.a.snackbar.BusySnackbar
import welbemex.kurogo.activity.ModuleActivity
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.content.KurogoContentActivity
import j.a.app.LoginUrls
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.UnknownServiceException
import java.nio.charset.Charset
import java.util.HashMap

class OKGoInterceptor : Interceptor {
    /**
     * Invoked when a redirect target is handled in-app or is the login return URL; an unassigned
     * lateinit property throws UninitializedPropertyAccessException at that point.
     */
    lateinit var pageCallback: (MutableRenviTro) -> Unit
    /**
     * Receives the headers of each fresh, successful, non-background network response whose URL
     * gives an object.
     */
    lateinit var headersCallback: (Map<String, List<String>>) -> Unit
    /**
     * When null, backgroundCallback updates the current ModuleActivity's fragment directly or
     * broadcasts to BusySnackbar instead.
     */
    var pageListener: RefreshHeaderCallbacks? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Becomes the tag of the background refresh request only, by reference; "redirectRequest"
        // is set when the redirect loop re-requested, so that refresh is later handled by the
        // redirect branch of backgroundCallback.
        val params = HashMap<String, String>()
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        var fragmentUrl: String? = null
        val activity = KurogoApplication.instance.currentActivity
        if (activity is ModuleActivity) {
            val fragment = activity.getCurrentFragment()
            if (fragment is KgoFragment) {
                // An overlay fragment sends the URL of the fragment below it as Referer
                val refererUrl = if (!UrlNavigator.isOverlay(fragment)) {
                    // createRenviTro gives null only for a null URL, so a fragment without a
                    // current URL adds no Referer.
                    createRenviTro(fragment.currentUrl)
                } else {
                    val previousFragment = UrlNavigator.getFragmentAtLevel(activity, 1)
                    if (previousFragment is KgoFragment) {
                        createRenviTro(previousFragment.currentUrl)
                    } else {
                        null
                    }
                }
                if (refererUrl != null) {
                    fragmentUrl = refererUrl.externalUrl
                    if (fragmentUrl != null) {
                        requestBuilder.header("Referer", fragmentUrl)
                    }
                }
            }
        }

        val newRequest = requestBuilder.build()
        // The URL as first sent, before any redirect; it names the saved response for background
        // calls and the background refresh below.
        val currentUrl = newRequest.url.toString()
        var response = chain.proceed(newRequest)
        // A 504, such as OkHttp returns when a cache-only request has no cached copy, is retried
        // only if the device is online.
        if (response.code == 504) {
            if (!KurogoApplication.isNetworkConnected(KurogoApplication.instance)) {
                Log.e(TAG, "network problem, show error loading page")
                val currentActivity = KurogoApplication.instance.currentActivity
                if (currentActivity is KurogoBaseActivity) {
                    val intent = Intent("android.net.conn.CONNECTIVITY_CHANGE")
                    LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent)
                }
                // Closed before throwing so the response body's connection is released.
                response.close()
                throw IOException("Network problem, show error loading page")
            }
            // Built from the original request, so this retry carries no Referer added above.
            val forceRequest = request.newBuilder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build()
            response.close()
            response = chain.proceed(forceRequest)
        }

        if (isRedirect(response)) {
            var tries = 0
            // isRedirect also accepts a 201 without a Location; that yields a null URL and the
            // break below, returning the 201 unchanged.
            while (isRedirect(response)) {
                var redirectUrl = response.header("Location")
                redirectUrl = if (redirectUrl != null && !redirectUrl.isEmpty()) {
                    response.request.url.resolve(redirectUrl)?.toString() ?: redirectUrl
                } else {
                    null
                }
                if (redirectUrl == null || redirectUrl.isEmpty()) break
                val redirectUrlObj = createRenviTro(redirectUrl)!!
                val rawActivity = KurogoApplication.instance.currentActivity
                // Three hand-offs are tried in order; each returns the current redirect response,
                // unclosed, to the caller instead of following it.
                if (redirectUrlObj.isActionAllowed("web")) {
                    if (CachePolicy.isHandledInApp(createRenviTro(redirectUrl)!!) &&
                        !UrlNavigator.suppressLoader
                    ) {
                        pageCallback(redirectUrlObj)
                        return response
                    }
                }
                if (rawActivity is ModuleActivity && UrlNavigator.handleUrl(rawActivity, redirectUrlObj)) {
                    return response
                }
                // On the tabbed screen the content pipeline takes the app's login return.
                if (rawActivity is KurogoContentActivity && redirectUrl.startsWith(LoginUrls.LOGIN_RETURN_URL)) {
                    pageCallback(redirectUrlObj)
                    return response
                }
                try {
                    params["redirectRequest"] = "true"
                    try {
                        response.close()
                    } catch (ex: IllegalStateException) {
                        // The response may already be closed.
                    }
                    // Built from the original request, so the method and headers are those of the
                    // first call, not the Referer-carrying one; FORCE_NETWORK keeps a cached copy
                    // from answering.
                    val redirectBuilder = request.newBuilder()
                    redirectBuilder.url(redirectUrl)
                    response = chain.proceed(
                        redirectBuilder
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .build()
                    )
                } catch (ex: UnknownServiceException) {
                    Log.e(TAG, "Error trying to redirect to $redirectUrl", ex)
                    throw ex
                } catch (ex: Exception) {
                    ex.toString()
                    break
                }

                val responseString = "$tries response code after redirect " + response.code + " | URL: " + response.request.url
                // Checked after every re-request: tries is 10 after the eleventh, so the twelfth
                // response is closed and the exception thrown even if it is not itself a redirect.
                if (tries > 10) {
                    response.close()
                    throw IOException("Hit max redirects")
                }
                tries++
            }
        }

        // Only a tagged background request whose response came over the network takes this branch;
        // a pure cache hit for it falls through.
        if (response.networkResponse != null && hasTrueFlag(request, "backgroundRequest")) {
            if (response.isSuccessful) {
                // Saved under the raw request URL, unlike the foreground path below, which uses
                // externalUrl.
                PageOptions.saveResponse(response, currentUrl)
                PageOptions.updateFromHeaders(response.headers.toMultimap())
                return response
            }
            // A 304 answers the If-None-Match sent with the refresh; throwing makes the call fail
            // instead of returning an empty update.
            if (response.code == 304) {
                response.close()
                throw IOException("Cache is up to date")
            }
            Log.w(
                TAG,
                "Force network call is not successful for URL: " + response.request.url.toString() +
                        " | Code: " + response.code + ": " + response.message
            )
            if (response.code == 401) {
                response.close()
                // An IOException subtype, so callers can tell an authorisation failure from other
                // I/O errors.
                throw HttpAuthException(currentUrl + " responded with a 401 status code")
            }
            return response
        }

        if (response.isSuccessful) {
            if (response.cacheResponse != null && response.networkResponse == null) {
                // While the loader is suppressed no background refresh is started.
                if (UrlNavigator.suppressLoader)
                    return response
                // Served from cache: refresh it in the background
                val client = CacheUtils.okHttpClient
                val etag = response.header("ETag")
                // Written into the shared params map, so the tag may also carry "redirectRequest"
                // from the loop above.
                params["backgroundRequest"] = "true"
                val backgroundBuilder = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                backgroundBuilder.tag(params)
                fragmentUrl?.let { backgroundBuilder.header("Referer", it) }

                // With an ETag the refresh is conditional, letting the server answer 304.
                if (!TextUtils.isEmpty(etag)) {
                    response.header("ETag")?.let { backgroundBuilder.header("If-None-Match", it) }
                }

                val requestUrlObj = createRenviTro(currentUrl)
                // Enqueued only when the URL gives an object, "api" is not allowed, and there is
                // an ETag or "external" is not allowed; e.g. no ETag with "external" allowed
                // enqueues nothing.
                if (requestUrlObj != null && !requestUrlObj.isActionAllowed("api") &&
                    (!TextUtils.isEmpty(etag) || !requestUrlObj.isActionAllowed("external"))
                ) {
                    client.newCall(backgroundBuilder.build()).enqueue(backgroundCallback)
                } else {
                    client.newCall(backgroundBuilder.build())
                }
            } else {
                val logString = "Successful network response from URL: " + response.request.url

                // Fresh network responses are saved under the URL as rebuilt by RenviTroImpl, not
                // the raw request URL.
                val requestUrlObj = createRenviTro(currentUrl)
                if (requestUrlObj != null) {
                    // headersCallback runs only when an object was built, so a null URL skips both
                    // saving and the callback.
                    PageOptions.saveResponse(response, requestUrlObj.externalUrl)
                    headersCallback(response.headers.toMultimap())
                }
            }
        } else {
            Log.w(
                TAG,
                "Unsuccessful response from URL: " + response.request.url.toString() +
                        " | Code: " + response.code + ": " + response.message
            )
        }

        return response
    }

    /**
     * True only when the tag is a HashMap holding the key and its value's text parses as true,
     * ignoring case: "TRUE" gives true, "yes" or a missing key false.
     */
    fun hasTrueFlag(request: Request, key: String): Boolean {
        if (request.tag() is HashMap<*, *>) {
            val map = request.tag() as HashMap<*, *>?
            if (map != null) {
                val flag = map[key]
                if (flag != null) {
                    return java.lang.Boolean.parseBoolean(flag.toString())
                }
            }
        }
        return false
    }

    /**
     * A 201 counts with or without Location; any 3xx counts only with a non-empty Location, so a
     * bare 304 is not a redirect.
     */
    fun isRedirect(response: Response): Boolean {
        val locationHeader = response.header("Location")
        val code = response.code
        val is201 = code == 201
        val is30x = code in 300..399 && locationHeader != null && !locationHeader.isEmpty()
        return is201 || is30x
    }

    class HttpAuthException constructor(
        message: String,
    ) : IOException(message)

    /**
     * Runs on OkHttp's dispatcher thread for the enqueued background refresh; page changes are
     * posted to the UI thread.
     */
    val backgroundCallback: Callback = object : Callback {
        /**
         * Only an offline failure is reported, by the same local broadcast as intercept; other
         * failures, including the 304 exception, are dropped.
         */
        override fun onFailure(call: Call, e: IOException) {
            if (!KurogoApplication.isNetworkConnected(KurogoApplication.instance)) {
                val activity = KurogoApplication.instance.currentActivity
                if (activity is KurogoBaseActivity) {
                    val intent = Intent("android.net.conn.CONNECTIVITY_CHANGE")
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // isGatewayTimeout closes a 504 itself, so returning here needs no close.
            if (isGatewayTimeout(response)) {
                return
            }

            // Unsuccessful refreshes change nothing; closing releases the connection.
            if (!response.isSuccessful) {
                val logString = "Force network response: " + response.request.url + " | " +
                        response.message + " code: " + response.code
                response.close()
                return
            }

            if (hasTrueFlag(response.request, "backgroundRequest")) {
                // After a redirect the page is updated at once, without the notifyOnUpdate check
                // used below.
                if (hasTrueFlag(response.request, "redirectRequest")) {
                    if (response.networkResponse != null && response.cacheResponse == null) {
                        val options = PageOptions.fromHeaders(response.headers.toMultimap())
                        if (options != null) {
                            val content = ContentUtils.parseResponse(response)
                            val activity = KurogoApplication.instance.currentActivity
                            if (activity is ModuleActivity) {
                                updateActivityPage(activity, content, options)
                            }
                        }
                    }
                } else {
                    // Options come only from a pure network response; anything partly served from
                    // cache yields no update.
                    val options = if (response.networkResponse != null && response.cacheResponse == null) {
                        PageOptions.fromHeaders(response.headers.toMultimap())
                    } else {
                        null
                    }

                    val refreshOptions = if (options != null) {
                        val autoRefreshStale = response.header("X-Kurogo-Page-AutoRefreshStale")
                        val strings = ContentUtils.parseResponse(response)
                        RefreshHeaderOptions(options, autoRefreshStale, strings?.toList() ?: emptyList())
                    } else {
                        null
                    }

                    if (refreshOptions != null) {
                        val listener = pageListener
                        if (listener != null) {
                            val autoRefreshStale = refreshOptions.refreshHeader
                            val pageDetails = refreshOptions.responseData
                            val pageOptions = refreshOptions.pageOptions
                            // Parsed parts are read by position: 0 identifier, 1 body, 2 content
                            // type, 3 encoding; index 0 is read directly, the others mostly
                            // through getOrNull.
                            val identifier = pageDetails[0]
                            val contentType = pageDetails.getOrNull(2) ?: ""
                            var content = ""
                            val isImage = contentType.startsWith("image")
                            var encoding = pageDetails.getOrNull(3) ?: ""
                            // For images the body text is turned back into bytes with the named
                            // charset and Base64-embedded in an img tag; an unknown charset name
                            // leaves the data empty.
                            if (isImage) {
                                val charset: Charset? = try {
                                    Charset.forName(encoding)
                                } catch (ex: Exception) {
                                    null
                                }
                                var encoded: String? = null
                                if (charset != null) {
                                    encoded = Base64.encodeToString(pageDetails[1].toByteArray(charset), Base64.DEFAULT)
                                }
                                content = "<img src=\"data:image/jpeg;base64," + (encoded ?: "") + "\" />"
                            } else {
                                content = pageDetails.getOrNull(1) ?: ""
                            }
                            // Image content is now generated markup, so it is labelled UTF-8
                            // whatever the response said.
                            if (isImage) {
                                encoding = Charsets.UTF_8.name()
                            }
                            val newPageRefreshData = PageRefreshData(identifier, content, contentType, encoding)
                            // Only notifyOnUpdate with the header exactly "0" shows a message; any
                            // other value, including a missing header, replaces the content.
                            if (pageOptions.notifyOnUpdate && autoRefreshStale == "0") {
                                listener.showUpdatedContentMessage.invoke(
                                    UpdatedContentMessageRequest(newPageRefreshData.baseUrl)
                                )
                            } else {
                                listener.updateContent.invoke(
                                    PageRefreshOptions(PageReference(pageOptions.pageId), newPageRefreshData)
                                )
                            }
                        } else {
                            val activity = KurogoApplication.instance.currentActivity
                            val autoRefreshStale = refreshOptions.refreshHeader
                            val content = refreshOptions.responseData.toTypedArray()
                            val pageOptions = refreshOptions.pageOptions
                            // Looked at on the UI thread: the page's fragment, opened from the cache
                            // (PageCallback posts it there first), is on screen by then.
                            if (activity is ModuleActivity) activity.runOnUiThread {
                                val fragment = activity.getCurrentFragment()
                                if (fragment != null) {
                                    val tag = fragment.tag
                                    val responseUrl = createRenviTro(response.request.url.toString())
                                    val responseUrlString = responseUrl?.externalUrl
                                    // Only update the page that is still showing the requested URL
                                    if (tag != null && tag == responseUrlString) {
                                        if (pageOptions.notifyOnUpdate && autoRefreshStale == "0") {
                                            val intent = Intent(BusySnackbar.updatedContentAction)
                                            // The receiver gets the options and the parsed content
                                            // to apply if the user accepts the update.
                                            intent.putExtra("PageOptions", pageOptions)
                                            intent.putExtra("PageContent", content)
                                            val currentActivity = KurogoApplication.instance.currentActivity
                                            if (currentActivity is ModuleActivity) {
                                                LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent)
                                            }
                                        } else {
                                            val currentActivity = KurogoApplication.instance.currentActivity
                                            if (currentActivity is ModuleActivity) {
                                                updateActivityPage(currentActivity, content, pageOptions)
                                            } else {
                                                Log.e(
                                                    TAG,
                                                    "cannot update page with new content - is app active? " + true
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                val logString = "Not a background request: " + response.request.url
            }
            // Cleared after every successful, non-timeout refresh, whether or not a page was
            // updated.
            if (UrlNavigator.busy) {
                UrlNavigator.busy = false
            }
            response.close()
        }
    }

    companion object {
        const val TAG = "OKGoInterceptor"

        @JvmStatic
        fun isGatewayTimeout(response: Response?): Boolean {
            if (response == null) {
                return true
            }

            if (response.code == 504) {
                response.close()
                return true
            }

            return false
        }

        @JvmStatic
        fun updateActivityPage(activity: ModuleActivity, content: Array<String>?, options: PageOptions?) {
            // The fragment is read on the calling thread, but content is shown on the UI thread;
            // options are applied only to a KgoFragment, and a missing fragment shows a generic
            // error toast.
            val fragment = activity.getCurrentFragment()
            activity.runOnUiThread {
                if (fragment != null) {
                    ContentUtils.showContent(fragment, content)
                    if (fragment is KgoFragment) {
                        if (options != null) {
                            fragment.applyPageOptions(options)
                        }
                    }
                } else {
                    Log.w(TAG, "no fragment for network response")
                    Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Requires RenviTroCreator.init() to have run; a null url gives null.
        private fun createRenviTro(url: String?): RenviTroImpl? {
            val urlProviders = try {
                // Reading either provider before RenviTroCreator.init() throws
                // UninitializedPropertyAccessException, rethrown as a plain Exception with an
                // explanatory message.
                RenviTroCreator.getAppUrl to RenviTroCreator.getBaseUrl
            } catch (ex: UninitializedPropertyAccessException) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            // Initialisation is checked first, so even a null url throws before
            // RenviTroCreator.init() has run.
            if (url == null) {
                return null
            }
            return RenviTroImpl(url, urlProviders.first, urlProviders.second)
        }
    }
}
