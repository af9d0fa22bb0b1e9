/*
 * Listens to intercepted web requests and stores details for later reading: the resolved absolute
 * URL, whether a GET was seen, and the navigation parent taken from a POST body. The fields are
 * public and mutable, so readers see whatever the latest callback wrote, and isGet stays true once
 * it is set.
 */
package app.content

import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.webview.InterceptListener
import app.webview.InterceptRequestContents
import app.webview.InterceptResponseContents
import welbemex.kurogo.R

class JavaScriptPostInterceptHelper : InterceptListener {
    var resolvedUrl: String? = null
    var isInterceptActive = false
    var isGet = false
    var navigationParent: String? = null


    override fun onResolvedUrl(url: String) {
        val normalizedUrl = R.style.normalize(url)
        this.resolvedUrl = if (normalizedUrl != null) {
            // RenviTroCreator must be initialized first; otherwise this callback throws instead of
            // recording a URL.
            if (!RenviTroCreator.isInitialized()) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
            RenviTroImpl(normalizedUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl).absoluteUrl
        } else null
    }

    override fun onRequestContents(contents: InterceptRequestContents) {
        if(contents.method == "GET") {
            isGet = true
        } else if(contents.method == "POST") {
            val parent = contents.body
            // A POST without a body resets navigationParent to null, while a GET leaves it
            // unchanged.
            navigationParent = if(parent != null) {
                R.style.getQueryParameter(R.style.parseQuery(parent), "_renvitro_navigationparent")
            } else null
        }
    }

    override fun onResponseContents(contents: InterceptResponseContents) {
    }
}
