package kgo.url

import android.net.Uri
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.renvitro.MutableRenviTro

class UrlCreator(url: String?) {
    /**
     * A null url gives a null result without checking setup; a non-null url throws unless both
     * RenviTroCreator URLs are set.
     */
    @JvmField val resultUrl: MutableRenviTro? = url?.let {
        val getAppUrl = RenviTroCreator.getAppUrl
        val getBaseUrl = RenviTroCreator.getBaseUrl
        if (getAppUrl != null && getBaseUrl != null) {
            RenviTroImpl(it, getAppUrl, getBaseUrl)
        } else {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
    }

    fun getAppPathSegment(): String? {
        val uri: Uri? = resultUrl?.let { Uri.parse(it.originalUrl) }
        // Returns the first path segment, or null when there is no url or no segment.
        return uri?.pathSegments?.takeIf { it.size > 0 }?.get(0)
    }
}
