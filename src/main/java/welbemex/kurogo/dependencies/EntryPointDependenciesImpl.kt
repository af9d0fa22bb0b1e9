/*
 * Builds the app's object graph by hand: nearly every service is a lazy property created on first
 * use, and the properties pass each other into constructors, so touching one can build a chain of
 * others. Several shared flows connect producers and consumers that never hold each other
 * directly, for example page-state events between the web bridge handler and ApiSequencer, and
 * modal events between Multi2 and ModalContentPresenter. Three init blocks run in declaration
 * order with the property initializers: they set the shared HTTP interceptor's callbacks, start
 * the location-switch dialog handler, and start collecting hello responses and activity results. A
 * new web request handler chain is built on each call to
 * createContentRequestHandlerAndJavascriptPostInterceptInterface.
 */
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
import app.launch.AddFragmentTask
import welbemex.kurogo.communicate.CommunicateTokenProvider
import welbemex.kurogo.constants.UrlConstants
import app.content.AnyContentCondition
import welbemex.kurogo.content.ConnectivityMessageViewModel
import app.content.ContentSnackbarHost
import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper
import app.content.ContentActivityScope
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
import welbemex.kurogo.content.requesthandler.renvitro.StartDownloadHandler
import app.content.urlscheme.DefaultUrlSchemeContentRequestHandler
import app.content.urlscheme.KgoNativeUrlSchemeContentRequestHandler
import welbemex.kurogo.content.requesthandler.urlscheme.PluginHttpUrlSchemeContentRequestHandler
import app.content.urlscheme.WebCalUrlSchemeContentRequestHandler
import app.content.urlscheme.WebContentHttpUrlSchemeContentRequestHandler
import app.content.viewmodel.ScreenViewModel
import app.content.viewmodel.TabbedContentViewModel
import app.pagerefresh.CacheUtils
import app.pagerefresh.HttpFetcher
import app.pagerefresh.UpdatedContentMessageRequest
import app.pagerefresh.PageRefreshOptions
import app.pagerefresh.SiteUrlStore
import app.api.models.ApiBase
import app.di.EntryPointDependencies
import app.renvitro.MutableRenviTro
import app.launch.LoginRedirectTask
import app.launch.UrlNavigator
import welbemex.kurogo.location.BestServiceLocationProvider
import welbemex.kurogo.location.LocationSwitchDialogHandler
import welbemex.kurogo.location.RequestForegroundLocationPermissionLocationProvider
import app.login.handler.CancelLoginParamsHandler
import app.login.handler.CompositeLoginParamsHandler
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
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Constructed with the application object, which supplies the context, the activity lifecycle
 * monitor and the activity-result listeners used below.
 */
class EntryPointDependenciesImpl(application: KurogoApplication) : EntryPointDependencies {
    /**
     * The application context is kept, never an activity, so this long-lived object does not hold
     * a screen that has been destroyed.
     */
    internal val context: Context = application.applicationContext
    internal val activityLifecycleMonitor = application.activityLifecycleMonitor
    /**
     * Every coroutine and flow in this graph runs in GlobalScope, so none of them is cancelled
     * when an activity goes away; they last as long as the process.
     */
    internal val coroutineScope = GlobalScope
    /**
     * One HttpFetcher instance is shared by apiRequestRunner, Multi2 and ModalContentPresenter.
     */
    private val okHttpRequestRunner by lazy { HttpFetcher() }
    internal val resourceProvider by lazy {
        ResourceProvider(context)
    }
    override val versionCheckHelper by lazy {
        VersionCheckActivityHelper(apiSequencer)
    }

    /**
     * With an unbounded extra buffer, tryEmit from the non-suspending activity-result listener in
     * the last init block does not return false when a collector is slow. With no collectors, the
     * emitted value is dropped, because replay is zero.
     */
    internal val pageStateChanges = MutableSharedFlow<ActivityResult>(
        extraBufferCapacity = Int.MAX_VALUE
    )
    /**
     * The location provider from the platform services is wrapped by one that asks for foreground
     * location permission, waiting for an activity before it asks.
     */
    internal val locationProvider by lazy {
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
    /**
     * Built from this package's manifest meta-data and the app's private preferences.
     * ApiSequencer, the site and app switch handlers and Modo4ContentInitializer all get this same
     * instance.
     */
    override val httpClient by lazy {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val metadata = appInfo.metaData
        val prefs = context.getSharedPreferences(null as String?, Context.MODE_PRIVATE)
        SiteUrlStore(metadata, prefs, coroutineScope)
    }
    private val communicateTokenProvider by lazy {
        CommunicateTokenProvider(
            FirebaseAppProvider(application),
            CommunicateTokenActivityProvider(activityLifecycleMonitor),
            GlobalPreferencesProvider,
        )
    }
    /**
     * Starts as null and keeps only the latest value, so a pending URL set twice keeps just the
     * second.
     */
    internal val pendingUrls = MutableStateFlow<String?>(null)
    /**
     * Has no replay and no buffer, so emit suspends until every current collector has taken the
     * value, and a value emitted when nothing collects is lost.
     */
    internal val locationSwitchEvents = MutableSharedFlow<ApiBase>()
    /**
     * Written by PageStateChangeKgoBridgeContentRequestHandler in each handler chain and handed to
     * ApiSequencer, which links page-state changes from web content to the API layer.
     */
    private val pageStateChangeEvents = MutableSharedFlow<MutableRenviTro>()
    /**
     * The login-required lambda returns true only when authentication is present, isRequired is
     * true and isAuthenticated is false. For example, required=true with authenticated=false gives
     * true, and a hello with no authentication gives false. The error lambda reads
     * transientMessageHelper only when it is called, not when ApiSequencer is built.
     */
    override val apiSequencer by lazy {
        ApiSequencer(
            context,
            coroutineScope,
            resourceProvider,
            apiRequestRunner,
            locationProvider,
            httpClient,
            pendingUrls,
            locationSwitchEvents,
            pageStateChangeEvents,
            { message, error ->
                transientMessageHelper.fromApiError(message, error)
            },
            { hello -> hello.authentication?.let { it.isRequired && !it.isAuthenticated } ?: false },
            { legacyRedirectToLogin(it) },
            communicateTokenProvider::getToken,
        )
    }
    /**
     * The site theme is derived from ApiSequencer's site config state and shared by the bottom tab
     * bar theme and Modo4ContentInitializer.
     */
    internal val siteTheme by lazy {
        SiteThemeMappedFlow(apiSequencer.siteConfigState)
    }

    /**
     * The tab list starts as an empty mutable list, and this same view model goes to
     * TabItemViewModel and Modo4ContentInitializer.
     */
    private val bottomNavigationViewModel by lazy {
        BottomTabBarViewModel(
            true,
            mutableListOf(),
            BottomTabBarThemeFlow(siteTheme),
        )
    }
    /**
     * Wraps the bottom navigation view model and looks up drawable ids through this graph.
     */
    private val contentTabBottomNavigationViewModel by lazy {
        TabItemViewModel(
            bottomNavigationViewModel,
            DrawableIdLookup(this),
        )
    }
    private val tabbedContentViewModel by lazy {
        TabbedContentViewModel()
    }
    override val tracker by lazy {
        ScreenViewModel()
    }

    /**
     * Wraps the shared HttpFetcher; it is declared above the init blocks, which matters because
     * building apiSequencer there reaches it.
     */
    private val apiRequestRunner by lazy { ApiRequestRunner(okHttpRequestRunner) }

    /**
     * One download host is shared by Multi2, through Multi2StartDownloadReference, and by the
     * StartDownloadHandler in each handler chain. It reports through transientMessageHelper.
     */
    private val contentDownloader by lazy {
        ContentSnackbarHost(
            context,
            coroutineScope,
            transientMessageHelper,
            activityLifecycleMonitor::awaitActivity
        )
    }

    /**
     * Shared by Multi2 through Multi2OpenUrlReference to open URLs once an activity is available.
     */
    private val externalBrowserContentOpener by lazy {
        ContentActivityScope(
            coroutineScope,
            activityLifecycleMonitor::awaitActivity
        )
    }

    // Waits for an activity before listening to network changes.
    internal val networkStatus: Flow<NetworkStatus> = channelFlow {
        // The flow is cold: each collector runs this block again and gets its own activity wait
        // and its own network listener.
        val forward = NetworkStatusForwarder(this)
        // collectLatest cancels a forward call that is still running when a newer status arrives,
        // so only the latest status is fully delivered.
        networkStatusChanges(activityLifecycleMonitor.awaitActivity()).collectLatest {
            forward(it)
        }
    }
    /**
     * Collects network status on the main dispatcher inside GlobalScope; its refreshRequests flow
     * is passed into Multi2.
     */
    override val connectivityMessages by lazy {
        ConnectivityMessageViewModel(
            networkStatus,
            resourceProvider,
            coroutineScope + Dispatchers.Main
        )
    }
    /**
     * Both modal flows are passed to Multi2 and to ModalContentPresenter, so the two talk through
     * them without holding each other.
     */
    internal val modalContentEvents = MutableSharedFlow<PageRefreshOptions>()
    internal val modalDismissEvents = MutableSharedFlow<UpdatedContentMessageRequest>()
    /**
     * The stack and handler-chain factories hold this object, so each tab's stack and chain are
     * built when a tab is set up, not when `Multi` is.
     */
    internal val multi: Multi by lazy {
        Multi(
            coroutineScope,
            MultiContentStackFactory(this),
            MultiContentRequestHandlerFactory(this),
            requestFactory.resultFlow
        )
    }
    /**
     * Messages are shown against the bottom navigation view of whichever activity is available.
     * The same helper is used by ApiSequencer's error callback, the download host and Multi2.
     */
    private val transientMessageHelper by lazy {
        TransientMessageHelper(
            activityLifecycleMonitor::awaitActivity,
            R.id.bottom_navigation
        )
    }
    /**
     * Creating Multi2 forces multi, connectivityMessages and apiSequencer as well, since it reads
     * multi.state, refreshRequests and siteConfigFlow during construction.
     */
    private val multi2 by lazy {
        Multi2(
            coroutineScope,
            resourceProvider,
            pageStateChanges,
            okHttpRequestRunner,
            multi.state,
            tabbedContentViewModel,
            transientMessageHelper,
            Multi2ToolbarViewModelProvider(this),
            Multi2StartDownloadReference(contentDownloader),
            Multi2OpenUrlReference(externalBrowserContentOpener),
            connectivityMessages.refreshRequests,
            apiSequencer.siteConfigFlow.map { it.siteTheme },
            activityLifecycleMonitor,
            Multi2WebBridgeFactory(this),
            modalContentEvents,
            modalDismissEvents,
        )
    }
    /**
     * Combines Multi2 and Multi, so reading it creates both.
     */
    override val preferences by lazy {
        AnyContentCondition(
            multi2, multi
        )
    }

    /**
     * Its resultFlow is given to Multi; each tab's content gets URL results through it.
     */
    override val requestFactory by lazy {
        UrlResultFlow(coroutineScope)
    }

    /**
     * Both callbacks act on Multi: one adds content requests to the pipeline and one updates the
     * active index.
     */
    override val database by lazy {
        PipelineCallbacks(
            AddContentRequestFunction(multi),
            UpdateActiveIndexHandler(multi),
        )
    }

    /**
     * The link click handler reads `userMenuClickHandler` at once, and that handler's bound
     * `modalContentPresenter::show` reads its receiver too. Creating this also creates both.
     */
    private val userMenuPresenter by lazy {
        UserMenuDependencies(
            coroutineScope,
            resourceProvider,
            activityLifecycleMonitor::awaitActivity,
            UserMenuPresenterLinkClickHandler(userMenuClickHandler)::invoke,
            UserMenuPresenterThemeProvider(this),
        )
    }

    /**
     * The bound reference multi::addContentRequestToPipeline reads multi right away, so creating
     * this handler also creates Multi.
     */
    private val userMenuClickHandler: UserMenuContentHandlers by lazy {
        UserMenuContentHandlers(
            context,
            modalContentPresenter::show,
            multi::addContentRequestToPipeline,
        )
    }

    /**
     * Four login-parameter handlers are passed to the composite in this order: cancel, login URL
     * update, new content and logout.
     */
    override val sessionStore by lazy {
        CompositeLoginParamsHandler(
            listOf(
                CancelLoginParamsHandler(),
                UpdateLoginUrlParamsHandler(context, PendingUrlSetter(this)),
                NewContentLoginParamsHandler(context, ContentRequestPipelineAdder(this)),
                LogoutLoginParamsHandler(LoginGlobalPreferencesProvider),
            )
        )
    }
    /**
     * The stack and handler-chain factories are called per dialog, so building the presenter does
     * not create `Multi` or the login handlers.
     */
    private val modalContentPresenter: ModalContentPresenter by lazy {
        // Takes apiSequencer and the shared HttpFetcher at construction, so both exist as soon as
        // this presenter does.
        ModalContentPresenter(
            coroutineScope,
            apiSequencer,
            okHttpRequestRunner,
            activityLifecycleMonitor::awaitActivity,
            ModalContentStackFactory(this),
            ModalContentRequestHandlerFactory(this),
            modalContentEvents,
            modalDismissEvents,
        )
    }

    /**
     * Until a hello response tells which server this is, the shared interceptor takes the legacy
     * login redirect and headers; it reads both callbacks from the first request on.
     */
    init {
        // The bound reference holds this instance, so the process-wide interceptor keeps this
        // graph reachable.
        CacheUtils.interceptor.pageCallback = ::legacyRedirectToLogin
        CacheUtils.interceptor.headersCallback = LegacyHeadersHandler
    }

    /**
     * Kotlin runs init blocks and property initializers top to bottom. Every lazy delegate this
     * block reaches, directly or through other lazies, must be declared above it. A delegate
     * declared below is still null here and throws on first access. The
     * `modalContentPresenter::show` reference creates `modalContentPresenter` right away, so
     * `apiSequencer` and `okHttpRequestRunner` are also built when this object is constructed.
     */
    init {
        LocationSwitchDialogHandler(
            coroutineScope,
            apiSequencer.locationSwitchFlow,
            activityLifecycleMonitor::awaitActivity,
            modalContentPresenter::show,
            { request: ApiBase ->
                coroutineScope.launch {
                    // The emitter runs in its own GlobalScope coroutine, so this callback returns
                    // without waiting for the event to be delivered.
                    LocationSwitchEventEmitter(this@EntryPointDependenciesImpl, request)(this)
                }
            }
        )
    }

    /**
     * Used only by the login handler in each handler chain, which shares this one presenter.
     */
    private val externalLoginContentPresenter by lazy {
        ExternalLoginContentPresenter(
            coroutineScope,
            activityLifecycleMonitor,
        )
    }
    /**
     * Creating the initializer builds most of the graph, since it takes Multi, Multi2, the modal
     * and user menu presenters, the site theme and all the tab bar view models.
     */
    override val contentInitializer by lazy {
        Modo4ContentInitializer(
            coroutineScope,
            apiSequencer,
            multi,
            multi2,
            modalContentPresenter,
            httpClient,
            siteTheme,
            userMenuPresenter,
            tracker,
            tabbedContentViewModel,
            bottomNavigationViewModel,
            contentTabBottomNavigationViewModel,
        )
    }

    /**
     * Each hello response rewires the shared interceptor's callbacks for the server it came from.
     * Activity results that KurogoBaseActivity dispatches join the ones of the content screen.
     */
    init {
        coroutineScope.launch {
            // collect never finishes on its own, so this coroutine runs for the life of the
            // process and handles every hello response in order.
            apiSequencer.helloResponses.collect { HelloResponseInterceptorSetup(this@EntryPointDependenciesImpl)(it) }
        }
        // Each activity-result event is copied into an ActivityResult and pushed to the same flow
        // that the location provider and Multi2 observe.
        application.eventListeners.observe { pageStateChanges.tryEmit(ActivityResult(it.requestCode, it.resultCode, it.data)) }
    }

    /**
     * Each call builds a new chain with its own JavaScriptPostInterceptHelper. The login, web
     * content and data URL handlers share that helper, and it is returned with the chain, so
     * intercepted posts stay within one chain. The renvitro handlers come first, then the URL
     * scheme handlers. Calling this forces httpClient, apiSequencer, sessionStore and the download
     * host.
     */
    internal fun createContentRequestHandlerAndJavascriptPostInterceptInterface(): ContentRequestHandlerAndJavaScriptPostInterceptHelper {
        val javaScriptPostInterceptHelper = JavaScriptPostInterceptHelper()
        val renviTroContentRequestHandler = CompositeContentRequestHandler(
            listOf(
                AppSwitchRenviTroContentRequestHandler(httpClient, coroutineScope),
                SiteSwitchRenviTroContentRequestHandler(httpClient, apiSequencer.sitesFlow, coroutineScope),
                ContactRenviTroContentRequestHandler(context),
                NativeRenviTroContentRequestHandler { activityLifecycleMonitor.currentActivity() },
                LoginRenviTroContentRequestHandler(javaScriptPostInterceptHelper, sessionStore, externalLoginContentPresenter),
                IntentRenviTroContentRequestHandler(context),
                DownloadRenviTroContentRequestHandler(StartDownloadHandler(contentDownloader)),
                ExternalBrowserRenviTroContentRequestHandler(coroutineScope, activityLifecycleMonitor::awaitActivity),
                PluginRenviTroContentRequestHandler(coroutineScope, activityLifecycleMonitor::awaitActivity),
            )
        )
        val getActivity = activityLifecycleMonitor::awaitActivity
        val applicationContext = context.applicationContext
        // The five kgo bridge handlers are grouped in one nested composite, placed after the web
        // content handler and before the kgo native handler.
        val urlSchemeContentRequestHandler = CompositeContentRequestHandler(
            listOf(
                WebCalUrlSchemeContentRequestHandler(applicationContext),
                PluginHttpUrlSchemeContentRequestHandler(coroutineScope, activityLifecycleMonitor::awaitActivity),
                WebContentHttpUrlSchemeContentRequestHandler(javaScriptPostInterceptHelper),
                CompositeContentRequestHandler(
                    listOf(
                        ConsoleKgoBridgeContentRequestHandler(),
                        NavigationKgoBridgeContentRequestHandler(GoBackConditionCheck(this)),
                        PageReadyKgoBridgeContentRequestHandler(),
                        PageStateChangeKgoBridgeContentRequestHandler(coroutineScope, pageStateChangeEvents),
                        JavaScriptKgoBridgeContentRequestHandler(coroutineScope, getActivity),
                    )
                ),
                KgoNativeUrlSchemeContentRequestHandler { activityLifecycleMonitor.currentActivity() },
                DataUrlSchemeContentRequestHandler(javaScriptPostInterceptHelper),
                DefaultUrlSchemeContentRequestHandler(applicationContext),
            )
        )
        return ContentRequestHandlerAndJavaScriptPostInterceptHelper(
            CompositeContentRequestHandler(listOf(renviTroContentRequestHandler, urlSchemeContentRequestHandler)),
            javaScriptPostInterceptHelper
        )
    }

    /**
     * Marks navigation as pending, then picks a route from the URL. If the absolute URL starts
     * with the login prefix and the current activity is a ModuleActivity, a fragment is added on
     * the UI thread and the flag is cleared at once. In every other case, including a null URL,
     * which becomes an empty string and never matches, LoginRedirectTask runs and the flag stays
     * true.
     */
    internal fun legacyRedirectToLogin(url: MutableRenviTro) {
        UrlNavigator.navigationPending = true
        val currentActivity = KurogoApplication.instance.currentActivity
        if (url.absoluteUrl.orEmpty().startsWith(UrlConstants.LOGIN_URL_PREFIX) && currentActivity is ModuleActivity) {
            currentActivity.runOnUiThread(AddFragmentTask(currentActivity, url, currentActivity.supportFragmentManager))
            // The flag is cleared right after the task is posted, before it has run on the UI
            // thread.
            UrlNavigator.navigationPending = false
        } else {
            currentActivity.runOnUiThread(LoginRedirectTask(currentActivity, url))
        }
    }
    override val lifecycleMonitor get() = activityLifecycleMonitor
    /**
     * Exposes the same activity-result flow that the last init block feeds.
     */
    override val updates get() = pageStateChanges
}
