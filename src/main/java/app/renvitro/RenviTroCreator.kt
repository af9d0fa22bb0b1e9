/*
 * Keeps two URL providers in a singleton and builds MutableRenviTro links from strings or from an
 * Intent's data. init must run before create or fromIntent, or both throw; fromIntent then fills
 * in default type and navigation-parent values.
 */
package app.renvitro

import android.content.Intent

object RenviTroCreator {
    lateinit var getAppUrl : () -> String?
    lateinit var getBaseUrl : () -> String
    @JvmStatic
    fun init(appUrl: () -> String?, baseUrl: () -> String) {
        getAppUrl = appUrl
        getBaseUrl = baseUrl
    }

    @JvmStatic
    fun isInitialized() = ::getAppUrl.isInitialized && ::getBaseUrl.isInitialized

    fun checkInitialized() {
        if (!isInitialized()) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
    }

    @JvmStatic
    fun create(url: String?) : MutableRenviTro? {
        checkInitialized()
        if (url == null) {
            return null
        }
        // Passes the provider functions themselves, not the URLs they currently return.
        return RenviTroImpl(url, getAppUrl, getBaseUrl)
    }

    @JvmStatic
    fun fromIntent(intent: Intent) : MutableRenviTro? {
        checkInitialized()
        val action = intent.action
        val uri = intent.data
        // An intent without an action or without data yields null.
        if (action != null && uri != null) {
            val url = create(uri.toString()) ?: return null
            // The cast assumes create returns a RenviTroImpl, which is what it constructs.
            url as RenviTroImpl
            if (!url.hasParam("_renvitro_type")) {
                url.putParam("_renvitro_type", "internal")
            }
            val navigationParent = url.renvitroParams["_renvitro_navigationparent"]?.last()
            // A missing, empty or "current" navigation parent is replaced by "internal", using the
            // last stored value.
            if (navigationParent.isNullOrEmpty() ||
                navigationParent == "current") {
                url.putParam("_renvitro_navigationparent", "internal")
            }
            return url
        }
        return null
    }
}
