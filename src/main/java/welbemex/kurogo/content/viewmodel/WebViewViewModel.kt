/*
 * Holds the state a web view screen binds to, all derived from the client put into pageSource,
 * whose page data flow drives the current page, URL, navigation and title. Cached page refreshes
 * pass only when their base URL matches the current URL, and feed both cachedPageUpdatesLive and
 * the title. The init block clears isLoading once a page arrives and shows a short message with a
 * reload action for each update request, which reload dismisses.
 */
package welbemex.kurogo.content.viewmodel

import android.webkit.WebChromeClient
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.handler.script.JavaScriptCallbackPayload
import app.content.viewmodel.OneShotStringObserver
import app.content.viewmodel.StringValueObserver
import app.content.webview.KurogoContentWebViewClient
import app.content.webview.NoOpWebViewNavigation
import app.content.webview.PageData
import app.content.webview.WebContentData
import app.content.webview.WebViewNavigation
import app.menu.MenuItemBaseViewModel
import app.pagerefresh.PageRefreshOptions
import app.pagerefresh.UpdatedContentMessageRequest
import resources.ResourceProvider
import kgo.snackbar.DownloadHost
import theme.SiteTheme
import app.util.Event
import app.webview.InterceptHeaders
import com.welbemex.imodo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import welbemex.kurogo.snackbar.TransientMessageHelper

class WebViewViewModel(
    coroutineScope: CoroutineScope,
    @JvmField val webContentData: WebContentData,
    siteTheme: Flow<SiteTheme>,
    cachedPageUpdates: Flow<PageRefreshOptions>,
    val updatedContentMessageRequests: Flow<UpdatedContentMessageRequest>,
    val resourceProvider: ResourceProvider,
    val transientMessageHelper: TransientMessageHelper
) : MenuItemBaseViewModel(R.layout.web_view_view_model) {

    /**
     * Handle of the message shown for the latest update request, kept so reload can dismiss it;
     * each new request overwrites it.
     */
    private var activeSnackbar: DownloadHost? = null
    @JvmField val pageSource: MutableLiveData<KurogoContentWebViewClient> = MutableLiveData()
    @JvmField val chromeClient: MutableLiveData<WebChromeClient> = MutableLiveData()
    @JvmField val siteThemeLive = siteTheme.asLiveData()
    @JvmField val loadingTrigger = MutableLiveData<InterceptHeaders>()
    @JvmField val toolbarState = MutableLiveData<JavaScriptCallbackPayload>()

    //watches for changes in the page
    val currentPage: LiveData<PageData?> =
        pageSource.switchMap { it.pageDataFlow.asLiveData() }

    //url of the current page, empty when there is none
    val currentUrl = currentPage.map { it?.url ?: "" }

    //navigation of the current page, a no-op one when there is none
    val currentMenu: LiveData<WebViewNavigation> =
        currentPage.map { it?.webViewNavigation ?: NoOpWebViewNavigation }

    // cached page updates that concern the page currently shown
    val cachedPageUpdatesFlow = cachedPageUpdates.filter { e ->
        currentUrl.value == e.pageRefreshData.baseUrl
    }

    /**
     * Set true by reload and false by ContentCollector when a page arrives; it has no value until
     * one of them runs.
     */
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField val isLoadingLive : LiveData<Boolean> = isLoading

    /**
     * The URL check runs as each update is collected, against whatever currentUrl holds at that
     * moment.
     */
    @JvmField val cachedPageUpdatesLive: LiveData<Event<PageRefreshOptions>> =
        cachedPageUpdatesFlow.map {
            Event(it)
        }.asLiveData()

    /**
     * The title of each cached update for the shown page becomes a second source for the title.
     */
    private val uiEvents = cachedPageUpdatesFlow
        .map {
            it.pageOptions.title
        }
        .map {
            Event(it)
        }
        .asLiveData()

    /**
     * Both observers are given this mediator so that either source can write the title.
     */
    val title: LiveData<String> = MediatorLiveData<String>().apply {
        addSource(currentPage, StringValueObserver(this))
        addSource(uiEvents, OneShotStringObserver(this))
    }

    init {
        // Turns the current page back into a flow so that each arriving page passes through the
        // collector.
        coroutineScope.launch {
            currentPage.asFlow()
                .collect(ContentCollector(this@WebViewViewModel))
        }

        coroutineScope.launch {
            // Each request builds a fresh action and message, and the returned handle replaces
            // activeSnackbar, so reload dismisses only the latest message.
            updatedContentMessageRequests.collect {
                val action = TransientMessageHelper.Action(resourceProvider.getString(R.string.reload)) {
                    reload()
                }

                val message = resourceProvider.getString(R.string.updateScreen)
                activeSnackbar = transientMessageHelper.show(
                    TransientMessageHelper.Config(
                        message = message,
                        length = TransientMessageHelper.Length.Short,
                        action = action
                    ))
            }

        }
    }

    /**
     * Marks loading and removes the update message before asking the current page's navigation to
     * reload; when currentMenu has no value nothing is reloaded, yet isLoading stays true until a
     * page arrives.
     */
    fun reload() {
        isLoading.value = true
        activeSnackbar?.dismiss()

        currentMenu.value?.reload()

    }
}
