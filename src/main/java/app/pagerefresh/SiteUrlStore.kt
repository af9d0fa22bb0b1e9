/*
 * Tracks the site URL by reading it from preferences or app metadata, and exposes later
 * SiteRequest emissions as an eagerly started StateFlow seeded with the current URL.
 */
package app.pagerefresh

import android.content.SharedPreferences
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn

class SiteUrlStore(
    appMetadata: Bundle,
    private val sharedPreferences: SharedPreferences,
    coroutineScope: CoroutineScope,
) {

    /**
     * Declared before urlState, whose initial value calls currentUrl and so needs this already
     * set.
     */
    private val kurogoUrl: String = (appMetadata.getString("KurogoURL") ?: "").trim()

    /** The stored site URL, falling back to the one from the app metadata. */
    fun currentUrl() = sharedPreferences.getString("KurogoURL", null)?.trim() ?: kurogoUrl

    /**
     * The buffer is unbounded, so tryEmit never fails.
     */
    val urlFlow = MutableSharedFlow<SiteRequest>(extraBufferCapacity = Int.MAX_VALUE)
    val urlState = urlFlow
        .stateIn(
            coroutineScope,
            SharingStarted.Eagerly,
            SiteRequest(currentUrl(), currentUrl()),
        )

}
