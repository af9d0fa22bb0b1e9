/*
 * Drives the WebView of a browser fragment: it ends the fragment's loading state when a page
 * finishes, answers HTTP auth challenges with stored, WebView-saved or user-entered credentials,
 * and passes URLs to UrlNavigator for native handling. The fragment is held weakly, and the
 * page-finish, auth and URL-loading callbacks do their work only while it exists and is visible.
 * For GET requests a content type is guessed from the file name, then the path extension, then a
 * network request; a type UrlNavigator calls external is handed over when the activity is a
 * ModuleActivity. RenviTroCreator must be initialized before any URL is wrapped in a RenviTroImpl,
 * or an exception is thrown.
 */
package app.webview

import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.Toast
import android.os.Bundle
import app.browser.BasicAuthDialogFragment
import app.browser.BrowserFragment
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.launch.UrlNavigator
import app.pagerefresh.CredentialStore
import com.welbemex.imodo.R
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import welbemex.kurogo.activity.ModuleActivity

open class ModuleWebViewClient(
    fragment: BrowserFragment,
    val nativeBrowserTarget: String?
) : WebViewClient() {

    companion object {
        @JvmField
        val TAG: String = ModuleWebViewClient::class.java.simpleName
    }

    /**
     * Weak so this client does not keep a destroyed fragment alive; every read may give null.
     */
    val fragmentRef = WeakReference(fragment)

    override fun onPageFinished(view: WebView, url: String?) {
        val fragment = fragmentRef.get()
        // A gone or hidden fragment keeps its loading state; only a warning is logged.
        if (fragment != null && fragment.isVisible) {
            fragment.finishLoading()
        } else {
            Log.w(TAG, "no fragment when page finished")
            return
        }
    }

    /**
     * Where the WebView allows their reuse, stored credentials are tried first, then those the WebView
     * saved for this host and realm; otherwise, or with none, the user is asked.
     * With no visible fragment the handler is left without proceed or cancel.
     */
    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        val fragment = fragmentRef.get()
        if ((fragment == null) || !fragment.isVisible) {
            return
        }

        val url = view.url
        // Its first value is passed as the username and its second as the password; null means
        // nothing is stored for this host and realm.
        var credentials = CredentialStore.credentialsFor(host, realm)

        if (credentials != null && handler.useHttpAuthUsernamePassword()) {
            handler.proceed(credentials.first, credentials.second)
        } else if (handler.useHttpAuthUsernamePassword()) {
            val userNamePasswordArray: Array<String>?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                userNamePasswordArray =
                        WebViewDatabase.getInstance(fragment.context).getHttpAuthUsernamePassword(host, realm)
            } else {
                @Suppress("DEPRECATION")
                userNamePasswordArray = view.getHttpAuthUsernamePassword(host, realm)
            }


            // Only a full username and password pair is used; null or any other size falls through
            // to asking the user.
            if (userNamePasswordArray != null && userNamePasswordArray.size == 2) {
                handler.proceed(userNamePasswordArray[0], userNamePasswordArray[1])
            } else {
                Log.e(TAG, "no credentials to handle challenge!")

                promptCredentials(fragment, handler, host, realm)
            }

        } else {
            // The WebView may not reuse credentials here (the server refused them): the user is asked again.
            promptCredentials(fragment, handler, host, realm)
        }
    }

    /** Asks the user for the host's credentials (BasicAuthDialogFragment); the answer proceeds or cancels the request. */
    private fun promptCredentials(fragment: BrowserFragment, handler: HttpAuthHandler, host: String, realm: String) {
        // The dialog gets host and realm as arguments, while the callback keeps this handler so
        // the user's answer reaches this exact challenge.
        val dialog = BasicAuthDialogFragment()
        dialog.arguments = Bundle().apply {
            putString("host", host)
            putString("realm", realm)
        }
        dialog.authCallback = object : CredentialStore.CredentialCallback {
            override fun getHost(): String = host

            override fun getRealm(): String = realm

            override fun onCredentials(username: String?, password: String?) {
                // If either value is null the challenge is cancelled rather than sent with partial
                // credentials.
                if (username != null && password != null) handler.proceed(username, password) else handler.cancel()
            }
        }
        dialog.show(fragment.parentFragmentManager, BasicAuthDialogFragment.TAG)
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Only GET requests are inspected. No custom response is ever built: the method always
        // ends with the default result, and the type check only leads to side effects.
        if (request.url != null && "GET" == request.method) {
            val url = request.url.toString()

            var contentType: String? = null

            // rootUrl stays null unless the URL parses as absolute and hierarchical; any parse
            // error counts as invalid.
            val rootUrl: String? = try {
                val uri = Uri.parse(url)
                uri.isHierarchical && uri.isAbsolute && !uri.isOpaque
            } catch (t: Throwable) {
                false
            }
                .let { isValidUrl ->
                    if (isValidUrl) {
                        try {
                            val uri = Uri.parse(url)
                            // startsWith("http") matches https too; such URLs lose their fragment,
                            // so a path /a.css#top becomes /a.css, while other schemes keep the
                            // URL unchanged.
                            if (uri.scheme?.startsWith("http") == true) {
                                uri.buildUpon()
                                    // guessContentTypeFromName() fails on URLs with a fragment
                                    .fragment(null)
                                    .build()
                                    .toString()
                            } else {
                                url
                            }
                        } catch (t: Throwable) {
                            url
                        }
                    } else {
                        null
                    }
                }

            if (rootUrl != null) {
                contentType = URLConnection.guessContentTypeFromName(rootUrl)

                if (contentType == null) {
                    //lookup by extension
                    val extension = url.let {
                        var path: String? = ""

                        try {
                            // Only the path is used, so a query string cannot hide the extension;
                            // a parse failure or null path leaves an empty string that matches no
                            // case.
                            path = Uri.parse(it).path
                        } catch (t: Throwable) {
                        }

                        path ?: ""
                    }

                    // Fills gaps in the name-based guess, e.g. a path /app/page.jsp gives
                    // text/html.
                    contentType = when {
                        extension.endsWith(".html") -> "text/html"
                        extension.endsWith(".css") -> "text/css"
                        extension.endsWith(".js") -> "application/javascript"
                        extension.endsWith(".json") -> "application/json"
                        extension.endsWith(".woff") -> "font/woff"
                        extension.endsWith(".ttf") -> "font/ttf"
                        extension.endsWith(".jsp") -> "text/html"
                        else -> null
                    }

                    if (contentType == null) {
                        try {
                            // Last resort: a network request just to read the Content-Type header,
                            // keeping the part before any parameters, so "text/html;
                            // charset=utf-8" gives text/html. A missing header or any failure
                            // leaves contentType null.
                            val connection = URL(url).openConnection()
                            try {
                                contentType = connection.contentType.split(";".toRegex()).toTypedArray()[0].trim { it <= ' ' }
                            } finally {
                                (connection as? HttpURLConnection)?.disconnect()
                            }
                        } catch (t: Throwable) {
                        }

                    }

                }
            }

            // Read without the visibility check used elsewhere; a cleared reference gives null,
            // which fails the ModuleActivity test, and contentType may still be null here.
            val activity = fragmentRef.get()?.activity

            val isOpenExternallyMime = activity is ModuleActivity && UrlNavigator.isExternalMime(contentType)

            if (isOpenExternallyMime) {
                // RenviTroImpl needs the app and base URLs from RenviTroCreator, so it must be
                // initialized first.
                if (!RenviTroCreator.isInitialized()) {
                    throw Exception("RenviTroCreator.init() must be called before calling create()")
                }
                val renviTro = RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl)
                // Handing the URL over does not stop the WebView's own request, which still gets
                // the default response below.
                UrlNavigator.handleMimeType(activity as ModuleActivity, renviTro, contentType)
            }
        }

        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        val fragment = fragmentRef.get()
        if ((fragment == null) || !fragment.isVisible) {
            // Returning true keeps the WebView from loading the URL when no visible fragment can
            // show it.
            return true
        }

        // Checked before url is tested for null, so even a null URL throws when RenviTroCreator is
        // not initialized.
        if (!RenviTroCreator.isInitialized()) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        val renviTro = if (url != null) RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl) else null
        // Cannot be null: the local fragment above holds a strong reference to the same object.
        val activity = fragmentRef.get()!!.activity

        var isProcessed = false
        if ((renviTro != null) && activity is ModuleActivity) {
            // A _renvitro_nativebrowser value already in the URL wins. nativeBrowserTarget is added
            // only when it is non-empty.
            if (!renviTro.hasParam("_renvitro_nativebrowser")) {
                // nativeBrowserTarget không bị override
                if ((nativeBrowserTarget != null) && nativeBrowserTarget.isNotEmpty()) {
                    renviTro.putParam("_renvitro_nativebrowser", nativeBrowserTarget)
                }
            }

            // UrlNavigator's answer is returned as is, so false lets the WebView load the URL
            // itself.
            isProcessed = UrlNavigator.handleSchemeUrl(activity, renviTro)
        }

        // Also false when url is null or the activity is not a ModuleActivity, so the WebView
        // loads the page.
        return isProcessed
    }

}
