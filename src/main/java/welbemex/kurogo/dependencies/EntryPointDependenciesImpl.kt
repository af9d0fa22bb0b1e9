package welbemex.kurogo.dependencies

import android.content.Context
import android.content.pm.PackageManager
import com.welbemex.imodo.R
import welbemex.kurogo.activity.ModuleActivity
import app.activityresult.ActivityResult
import welbemex.kurogo.api.updated.ApiRequestRunner
import welbemex.kurogo.api.updated.ApiSequencer
import welbemex.kurogo.application.KurogoApplication
import app.bottomnav.BottomTabBarViewModel
import app.bottomnav.TabItemViewModel
import app.browser.LoginFragment
import welbemex.kurogo.communicate.CommunicateTokenProvider
import welbemex.kurogo.constants.UrlConstants
import app.content.AnyContentCondition
import welbemex.kurogo.content.ConnectivityMessageViewModel
import welbemex.kurogo.content.ContentDownloader
import app.content.ContentRequestAndInterceptHelper
import welbemex.kurogo.content.ExternalBrowserContentOpener
import welbemex.kurogo.content.GoBackHandler
import app.content.JavaScriptPostInterceptHelper
import welbemex.kurogo.content.Modo4ContentInitializer
import welbemex.kurogo.content.Multi
import welbemex.kurogo.content.Multi2
import app.content.PipelineCallbacks
import welbemex.kurogo.content.VersionCheckActivityHelper
import welbemex.kurogo.content.modal.ModalContentPresenter
import app.handler.CompositeContentRequestHandler
import app.kgo.bridge.ConsoleKgoBridgeContentRequestHandler
import welbemex.kurogo.content.requesthandler.kgobridge.JavaScriptKgoBridgeContentRequestHandler
import app.kgo.bridge.NavigationKgoBridgeContentRequestHandler
import app.kgo.bridge.PageReadyKgoBridgeContentRequestHandler
import welbemex.kurogo.content.requesthandler.kgobridge.PageStateChangeKgoBridgeContentRequestHandler
import welbemex.kurogo.content.requesthandler.renvitro.AppSwitchRenviTroContentRequestHandler
import app.kgo.urlhandlers.ContactRenviTroContentRequestHandler
import app.kgo.urlhandlers.DownloadRenviTroContentRequestHandler
import welbemex.kurogo.content.requesthandler.renvitro.ExternalBrowserRenviTroContentRequestHandler
import app.kgo.urlhandlers.IntentRenviTroContentRequestHandler
import app.kgo.urlhandlers.NativeRenviTroContentRequestHandler
import welbemex.kurogo.content.requesthandler.renvitro.PluginRenviTroContentRequestHandler
import welbemex.kurogo.content.requesthandler.renvitro.SiteSwitchRenviTroContentRequestHandler
import welbemex.kurogo.content.requesthandler.renvitro.login.ExternalLoginContentPresenter
import welbemex.kurogo.content.requesthandler.renvitro.login.LoginRenviTroContentRequestHandler
import app.content.urlscheme.DataUrlSchemeContentRequestHandler
import app.content.urlscheme.DefaultUrlSchemeContentRequestHandler
import app.content.urlscheme.KgoNativeUrlSchemeContentRequestHandler
import welbemex.kurogo.content.requesthandler.urlscheme.PluginHttpUrlSchemeContentRequestHandler
import app.content.urlscheme.WebCalUrlSchemeContentRequestHandler
import app.content.urlscheme.WebContentHttpUrlSchemeContentRequestHandler
import app.content.viewmodel.ScreenViewModel
import app.content.viewmodel.TabbedContentViewModel
import welbemex.kurogo.core.ApiClient
import app.content.ContentCondition
import app.pagerefresh.HttpFetcher
import welbemex.kurogo.core.ModalDismissEvent
import app.pagerefresh.SiteUrlStore
import welbemex.kurogo.core.models.LocationSwitchRequest
import app.di.EntryPointDependencies
import welbemex.kurogo.renvitro.RenviTro
import app.launch.LoginRedirectTask
import app.launch.UrlNavigator
import welbemex.kurogo.location.BestServiceLocationProvider
import welbemex.kurogo.location.LocationSwitchDialogHandler
import welbemex.kurogo.location.RequestForegroundLocationPermissionLocationProvider
import app.login.handler.CancelLoginParamsHandler
import app.login.handler.CompositeLoginParamsHandler
import app.login.handler.LoginParamsHandler
import app.login.handler.LogoutLoginParamsHandler
import app.login.handler.NewContentLoginParamsHandler
import app.login.handler.UpdateLoginUrlParamsHandler
import welbemex.kurogo.network.NetworkStatus
import welbemex.kurogo.network.networkStatusChanges
import kgo.url.UrlResultFlow
import resources.ResourceProvider
import welbemex.kurogo.snackbar.TransientMessageHelper
import app.toolbar.usermenu.UserMenuContentHandlers
import app.toolbar.usermenu.UserMenuDependencies
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class EntryPointDependenciesImpl(application: KurogoApplication) : EntryPointDependencies {
    private val context = application.applicationContext
    private val activityLifecycleMonitor = application.activityLifecycleMonitor
    /**
     * Coroutines launched in `GlobalScope` are never cancelled by this class and outlive any
     * activity.
     */
    private val coroutineScope = GlobalScope
    private val okHttpRequestRunner by lazy { HttpFetcher() }
    private val resourceProvider by lazy {
        ResourceProvider(context)
    }
    private val versionCheckActivityHelper by lazy {
        VersionCheckActivityHelper(apiSequencer)
    }

    /**
     * The unbounded extra buffer means `emit` never suspends and `tryEmit` always succeeds, even
     * for a stalled subscriber. The buffer can then grow without limit. With no subscribers,
     * results are dropped because replay is zero.
     */
    private val pageStateChanges = MutableSharedFlow<ActivityResult>(
        extraBufferCapacity = Int.MAX_VALUE
    )
    private val locationProvider by lazy {
        val serviceLocationProvider = BestServiceLocationProvider(
            context,
            activityLifecycleMonitor,
            pageStateChanges
        )
        RequestForegroundLocationPermissionLocationProvider(
            serviceLocationProvider,
            activityLifecycleMonitor::awaitActivity
        )
    }
    private val siteRequestRepository by lazy {
        // Without `GET_META_DATA`, `appInfo.metaData` is null.
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val metadata = appInfo.metaData
        val prefs = context.getSharedPreferences(null, Context.MODE_PRIVATE)
        SiteUrlStore(metadata, prefs, coroutineScope)
    }
    private val communicateTokenProvider by lazy {
        CommunicateTokenProvider(
            {
                application
            },
            activityLifecycleMonitor::awaitActivity,
            {
                false
            },
        )
    }
    /**
     * Holds only the latest URL, with null meaning none. Setting a value equal to the current one
     * does not notify collectors.
     */
    private val pendingUrls = MutableStateFlow<String?>(null)
    /**
     * No replay and no buffer: requests or URLs emitted before anyone subscribes are lost.
     */
    private val locationSwitchEvents = MutableSharedFlow<LocationSwitchRequest>()
    private val pageStateChangeEvents = MutableSharedFlow<RenviTro>()
    private val apiSequencer by lazy {
        ApiSequencer(
            context,
            coroutineScope,
            resourceProvider,
            apiRequestRunner,
            locationProvider,
            siteRequestRepository,
            pendingUrls,
            locationSwitchEvents,
            pageStateChangeEvents,
            { message, error ->
                transientMessageHelper.fromApiError(message, error)
            },
            { it.isPendingAuthentication },
            { legacyRedirectToLogin(it) },
            communicateTokenProvider::getTokenWithExpiration,
        )
    }
    private val siteTheme by lazy {
        apiSequencer.siteConfigFlow.map { it.theme }
    }

    private val bottomNavigationViewModel by lazy {
        BottomTabBarViewModel(
            true,
            emptyList(),
            siteTheme.map { it.tabBar },
        )
    }
    private val contentTabBottomNavigationViewModel by lazy {
        TabItemViewModel(
            bottomNavigationViewModel,
            {
                // The lambda defers creating `multi` until a tab is checked, not when the tab view
                // model is built.
                multi.canHandle(it)
            },
        )
    }
    private val tabbedContentViewModel by lazy {
        TabbedContentViewModel()
    }
    private val screenViewModel by lazy {
        ScreenViewModel()
    }

    private val apiRequestRunner by lazy { ApiRequestRunner(okHttpRequestRunner) }

    private val contentDownloader by lazy {
        ContentDownloader(
            context,
            coroutineScope,
            transientMessageHelper,
            activityLifecycleMonitor::awaitActivity
        )
    }

    private val externalBrowserContentOpener by lazy {
        ExternalBrowserContentOpener(
            coroutineScope,
            activityLifecycleMonitor::awaitActivity
        )
    }

    // Waits for an activity before listening to network changes.
    private val networkStatus: Flow<NetworkStatus> = channelFlow {
        // The flow is cold, so each collector waits for its own activity. `collectLatest` drops a
        // pending status when a newer one arrives before `send` returns.
        activityLifecycleMonitor.awaitActivity().networkStatusChanges().collectLatest {
            send(it)
        }
    }
    private val connectivityMessageViewModel by lazy {
        // Work launched in this scope runs on the main dispatcher.
        ConnectivityMessageViewModel(
            networkStatus,
            resourceProvider,
            coroutineScope + Dispatchers.Main
        )
    }
    private val modalContentEvents = MutableSharedFlow<ContentCondition>()
    private val modalDismissEvents = MutableSharedFlow<ModalDismissEvent>()
    /**
     * `Multi` and `ModalContentPresenter` reach each other (presenter → `appLinkHandler` →
     * `multi`). Passing `{ modalContentPresenter }` as a lambda keeps either initializer from
     * re-entering the other while it is still running.
     */
    private val multi: Multi by lazy {
        Multi(
            coroutineScope,
            { createContentRequestHandlerAndJavascriptPostInterceptInterface() },
            { modalContentPresenter },
            pluginResultService.pluginResults
        )
    }
    private val transientMessageHelper by lazy {
        TransientMessageHelper(
            activityLifecycleMonitor::awaitActivity,
            R.id.bottom_navigation
        )
    }
    private val multi2 by lazy {
        Multi2(
            coroutineScope,
            resourceProvider,
            pageStateChanges,
            okHttpRequestRunner,
            multi.contentRequests,
            tabbedContentViewModel,
            transientMessageHelper,
            {
                createContentRequestHandlerAndJavascriptPostInterceptInterface()
            },
            contentDownloader::downloadFromUrl,
            externalBrowserContentOpener::openInBrowser,
            connectivityMessageViewModel.retryRequests,
            apiSequencer.siteConfigFlow.map { it },
            activityLifecycleMonitor,
            {
                modalContentPresenter
            },
            modalContentEvents,
            modalDismissEvents,
        )
    }
    private val goBackHandler by lazy {
        // Both `multi2` and `multi` are passed in, in that order.
        AnyContentCondition(
            multi2, multi
        )
    }

    private val pluginResultService by lazy {
        UrlResultFlow(coroutineScope)
    }

    private val appLinkHandler by lazy {
        PipelineCallbacks(
            multi::launchPlugin,
            multi::loginSingleSignOn,
        )
    }

    /**
     * The bound references `userMenuClickHandler::onClick` here, and
     * `modalContentPresenter::present` inside it, read their receivers immediately. Creating this
     * also creates both of those.
     */
    private val userMenuPresenter by lazy {
        UserMenuDependencies(
            coroutineScope,
            resourceProvider,
            activityLifecycleMonitor::awaitActivity,
            userMenuClickHandler::onClick,
            { modalContentPresenter }
        )
    }

    private val userMenuClickHandler: UserMenuContentHandlers by lazy {
        UserMenuContentHandlers(
            context,
            modalContentPresenter::present,
            multi::launchPlugin,
        )
    }

    private val loginParamsHandler by lazy {
        CompositeLoginParamsHandler(
            listOf(
                CancelLoginParamsHandler(),
                UpdateLoginUrlParamsHandler(context) { okHttpRequestRunner },
                NewContentLoginParamsHandler(context) { screenViewModel },
                LogoutLoginParamsHandler { KurogoApplication.instance.currentActivity },
            )
        )
    }
    /**
     * `appLinkHandler` and `loginParamsHandler` are passed as providers, so building the presenter
     * does not create `Multi` or the login handlers.
     */
    private val modalContentPresenter: ModalContentPresenter by lazy {
        ModalContentPresenter(
            coroutineScope,
            apiSequencer,
            okHttpRequestRunner,
            activityLifecycleMonitor::awaitActivity,
            { appLinkHandler },
            { loginParamsHandler },
            modalContentEvents,
            modalDismissEvents,
        )
    }

    /**
     * Kotlin runs init blocks and property initializers top to bottom. Every lazy delegate this
     * block reaches, directly or through other lazies, must be declared above it. A delegate
     * declared below is still null here and throws on first access. The
     * `modalContentPresenter::present` reference creates `modalContentPresenter` right away, so
     * `apiSequencer` and `okHttpRequestRunner` are also built when this object is constructed.
     */
    init {
        LocationSwitchDialogHandler(
            coroutineScope,
            apiSequencer.locationSwitchFlow,
            activityLifecycleMonitor::awaitActivity,
            modalContentPresenter::present,
            { request: LocationSwitchRequest ->
                coroutineScope.launch {
                    locationSwitchEvents.emit(request)
                }
            }
        )
    }

    private val externalLoginContentPresenter by lazy {
        ExternalLoginContentPresenter(
            coroutineScope,
            activityLifecycleMonitor,
        )
    }
    private val modo4ContentInitializer by lazy {
        Modo4ContentInitializer(
            coroutineScope,
            apiSequencer,
            multi,
            multi2,
            modalContentPresenter,
            siteRequestRepository,
            siteTheme,
            userMenuPresenter,
            screenViewModel,
            tabbedContentViewModel,
            bottomNavigationViewModel,
            contentTabBottomNavigationViewModel,
        )
    }

    /**
     * Replaces any earlier interceptor callbacks. Login redirects go through
     * `legacyRedirectToLogin`, and responses are ignored.
     */
    init {
        val interceptor = ApiClient.okGoInterceptor
        interceptor.loginRedirect = ::legacyRedirectToLogin
        interceptor.responseCallback = { }
        coroutineScope.launch {
            // When the current site changes, `collectLatest` cancels an unfinished check for the
            // previous site.
            apiSequencer.currentSiteFlow.collectLatest {
                versionCheckActivityHelper.checkVersion(it)
            }
        }
    }

    /**
     * Each call builds a new handler chain with its own `JavaScriptPostInterceptHelper`. That
     * helper is shared by the login, web content and data handlers of that chain only.
     */
    private fun createContentRequestHandlerAndJavascriptPostInterceptInterface(): ContentRequestAndInterceptHelper {
        val javaScriptPostInterceptHelper = JavaScriptPostInterceptHelper()
        val renviTroContentRequestHandler = CompositeContentRequestHandler(
            listOf(
                AppSwitchRenviTroContentRequestHandler(siteRequestRepository, coroutineScope),
                SiteSwitchRenviTroContentRequestHandler(siteRequestRepository, apiSequencer.sitesFlow, coroutineScope),
                ContactRenviTroContentRequestHandler(context),
                NativeRenviTroContentRequestHandler { siteRequestRepository },
                LoginRenviTroContentRequestHandler(javaScriptPostInterceptHelper, loginParamsHandler, externalLoginContentPresenter),
                IntentRenviTroContentRequestHandler(context),
                DownloadRenviTroContentRequestHandler(contentDownloader::downloadFromUrl),
                ExternalBrowserRenviTroContentRequestHandler(coroutineScope, activityLifecycleMonitor::awaitActivity),
                PluginRenviTroContentRequestHandler(coroutineScope, activityLifecycleMonitor::awaitActivity),
            )
        )
        val getActivity = activityLifecycleMonitor::awaitActivity
        val goBack = { goBackHandler.goBack() }
        val applicationContext = context.applicationContext
        val urlSchemeContentRequestHandler = CompositeContentRequestHandler(
            listOf(
                WebCalUrlSchemeContentRequestHandler(applicationContext),
                PluginHttpUrlSchemeContentRequestHandler(coroutineScope, activityLifecycleMonitor::awaitActivity),
                WebContentHttpUrlSchemeContentRequestHandler(javaScriptPostInterceptHelper),
                CompositeContentRequestHandler(
                    listOf(
                        ConsoleKgoBridgeContentRequestHandler(),
                        NavigationKgoBridgeContentRequestHandler(goBack),
                        PageReadyKgoBridgeContentRequestHandler(),
                        PageStateChangeKgoBridgeContentRequestHandler(coroutineScope, pageStateChangeEvents),
                        JavaScriptKgoBridgeContentRequestHandler(coroutineScope, getActivity),
                    )
                ),
                KgoNativeUrlSchemeContentRequestHandler(),
                DataUrlSchemeContentRequestHandler(javaScriptPostInterceptHelper),
                DefaultUrlSchemeContentRequestHandler(applicationContext),
            )
        )
        return ContentRequestAndInterceptHelper(
            CompositeContentRequestHandler(listOf(renviTroContentRequestHandler, urlSchemeContentRequestHandler)),
            javaScriptPostInterceptHelper
        )
    }

    /**
     * `skipRedirect` is set before either branch and cleared here only on the `LoginFragment`
     * path. On the `LoginRedirectTask` path it stays set.
     */
    private fun legacyRedirectToLogin(url: RenviTro) {
        UrlNavigator.skipRedirect = true
        val currentActivity = KurogoApplication.instance.currentActivity
        if (url.asString().startsWith(UrlConstants.LOGIN_URL_PREFIX) && currentActivity is ModuleActivity) {
            LoginFragment.show(currentActivity, url.toUri())
            UrlNavigator.skipRedirect = false
        } else {
            // `runOnUiThread` posts the task when called off the main thread, so this path can be
            // reached from any thread.
            currentActivity.runOnUiThread(LoginRedirectTask(currentActivity, url))
        }
    }
    override fun goBackHandler(): GoBackHandler = goBackHandler
    override fun activityLifecycleMonitor() = activityLifecycleMonitor
    override fun apiSequencer() = apiSequencer
    override fun appLinkHandler() = appLinkHandler
    override fun pluginResultService() = pluginResultService
    override fun modo4ContentInitializer() = modo4ContentInitializer
    override fun connectivityMessageViewModel() = connectivityMessageViewModel
    override fun siteRequestRepository() = siteRequestRepository
    override fun screenViewModel() = screenViewModel
    override fun versionCheckActivityHelper() = versionCheckActivityHelper
    override fun pageStateChanges() = pageStateChanges
    override fun loginParamsHandler(): LoginParamsHandler = loginParamsHandler
}
