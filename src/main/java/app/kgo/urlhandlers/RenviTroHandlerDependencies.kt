/*
 * Bundles the collaborators that renviTro handlers may need into one constructor argument. These
 * are a coroutine scope, a Context, login parameter handling, the site URL store, a StateFlow of
 * the sites API response that may hold null, the activity lifecycle monitor and a snackbar host.
 */
package app.kgo.urlhandlers

import android.content.Context
import app.content.ContentSnackbarHost
import app.api.models.SitesApiResponse
import app.login.handler.LoginParamsHandler
import app.pagerefresh.SiteUrlStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import welbemex.kurogo.activity.ActivityLifecycleMonitor

class RenviTroHandlerDependencies(
    val coroutineScope: CoroutineScope,
    val context: Context,
    val loginParamsHandler: LoginParamsHandler,
    val siteRequestRepository: SiteUrlStore,
    val sitesApiResponse: StateFlow<SitesApiResponse?>,
    val activityLifecycleMonitor: ActivityLifecycleMonitor,
    val contentDownloader: ContentSnackbarHost,
)
