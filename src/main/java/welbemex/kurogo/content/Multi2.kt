/*
 * Turns each pipeline state into a set of tabs, each backed by its own ContentViewModel, and keeps
 * the tab list, the selected tab and reload requests in step with the incoming flows. Each
 * pipeline's requests are fetched over HTTP while a progress message shows. A reply is then either
 * handed to the download callback or wrapped into a WebViewViewModel, which gets its own web view
 * client, chrome client and back/forward controls and becomes the tab's child view model. All work
 * runs on a scope that adds the main dispatcher to the given one, and matches() acts as the
 * ContentCondition check by clearing the custom view container.
 */
package welbemex.kurogo.content

import android.view.View
import android.view.ViewGroup
import com.welbemex.imodo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import welbemex.kurogo.activity.ActivityLifecycleMonitor
import app.activityresult.ActivityResult
import app.handler.script.JavaScriptCallbackPayload
import app.handler.script.JavaScriptCallbackHandler
import app.content.ContentCondition
import app.content.ContentRequest
import app.content.PipelineState
import app.content.StateObserver
import app.content.TitleObserver
import app.compose.util.mediaType
import app.pipeline.ContentRequestPipeline
import app.content.viewmodel.ContentViewModel
import app.content.viewmodel.TabbedContentViewModel
import app.content.viewmodel.WebContentViewModel
import welbemex.kurogo.content.stack.ContentStack
import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel
import welbemex.kurogo.content.viewmodel.WebViewViewModel
import welbemex.kurogo.content.web.KurogoContentWebChromeClient
import app.content.webview.KurogoContentWebViewClient
import app.content.webview.NoOpWebViewNavigation
import welbemex.kurogo.extensions.toWebContentData
import app.pagerefresh.HttpFetcher
import app.pagerefresh.PageRefreshOptions
import app.pagerefresh.UpdatedContentMessageRequest
import resources.ResourceProvider
import welbemex.kurogo.snackbar.TransientMessageHelper
import theme.SiteTheme
import app.toolbar.ToolbarViewModel
import app.webview.InterceptHeaders
import okhttp3.Response
import java.io.IOException

class Multi2(
    coroutineScope: CoroutineScope,
    private val resourceProvider: ResourceProvider,
    private val activityResult: Flow<ActivityResult>,
    private val httpRequestRunner: HttpFetcher,
    private val pipelineState: Flow<PipelineState>,
    private val tabbedContentViewModel: TabbedContentViewModel,
    private val transientMessageHelper: TransientMessageHelper,
    val getToolbarViewModel: () -> ToolbarViewModel,
    private val downloadContent: (ContentRequest, Response) -> Unit,
    private val openInExternalBrowser: (String) -> Unit,
    private val refreshRequests: Flow<Unit>,
    private val siteTheme: Flow<SiteTheme>,
    private val activityLifecycleMonitor: ActivityLifecycleMonitor,
    private val createJavaScriptWebBridge: ((JavaScriptCallbackPayload) -> Unit) -> JavaScriptCallbackHandler,
    private val cachedPageUpdates: Flow<PageRefreshOptions>,
    private val updatedContentMessageRequests: Flow<UpdatedContentMessageRequest>,
) : ContentCondition {

    /**
     * The given context keeps its Job, so cancelling the caller's scope also cancels everything
     * launched here. Dispatchers.Main makes collectors, view model writes and view changes run on
     * the main thread.
     */
    private val coroutineScope = CoroutineScope(coroutineScope.coroutineContext + Dispatchers.Main)

    init {
        // The tab list is rebuilt only when the pipeline list changes by equality. An emission
        // that only moves the active index leaves the tabs and their content alone.
        pipelineState
            .distinctUntilChangedBy { it.pipelines }
            .onEach { onPipelineState(it) }
            .launchIn(this.coroutineScope)

        // Every emission writes the selected index, including those that also rebuilt the tabs.
        pipelineState
            .map { it.activePipelineIndex }
            .onEach { onSelectTab(it) }
            .launchIn(this.coroutineScope)

        // Each refresh signal reloads only the selected tab's web view; other tabs keep their
        // pages.
        refreshRequests
            .onEach { onReloadSelectedTab() }
            .launchIn(this.coroutineScope)
    }

    /**
     * Looked up again on every access from whichever activity the monitor reports as current. It
     * is null when no activity is current or that activity's layout has no such view.
     */
    private val customViewContainer: ViewGroup?
        get() = activityLifecycleMonitor
            .currentActivity()
            ?.findViewById<ViewGroup>(R.id.screen_view_model_custom_view)

    // Dismisses a custom view shown by the web chrome client, if any.
    override fun matches(): Boolean =
        customViewContainer
            ?.takeIf { it.childCount > 0 }
            ?.run {
                // run ends with an assignment, so it yields Unit, which let turns into true. For
                // example, a container with one child gives true after it is emptied and hidden,
                // while a missing or empty container falls through to false.
                removeAllViews()
                visibility = View.GONE
            }
            ?.let { true }
            ?: false

    /**
     * Pairs a pipeline with the tab view model that shows its responses; a new pair is made per
     * pipeline on each rebuild.
     */
    data class PipelineViewModel(
        val pipeline: ContentRequestPipeline,
        val contentViewModel: ContentViewModel,
    )

    /**
     * Parent job of every request collector for the current pipeline set. It is replaced on each
     * rebuild so the old pipelines stop handling requests.
     */
    private var pipelinesJob: Job? = null

    private suspend fun onPipelineState(pipelineState: PipelineState) {
        // Every rebuild makes fresh ContentViewModels, so tabs start empty even for a pipeline
        // that was already shown.
        val pipelines = pipelineState.pipelines.map { request ->
            PipelineViewModel(
                pipeline = request,
                contentViewModel = ContentViewModel(),
            )
        }

        pipelinesJob?.cancel()
        // onUpdatePipelines runs with this coroutine as its receiver, so the collectors it
        // launches are children of pipelinesJob and end when it is cancelled.
        pipelinesJob = coroutineScope.launch {
            onUpdatePipelines(pipelines)
        }

        tabbedContentViewModel.tabViewModels.value = pipelines.map { it.contentViewModel }
        // The index is reset to 0 and then set to the active index, so it briefly points at the
        // first tab of the new list. For example, an active index of 2 is written as 0 and then 2.
        tabbedContentViewModel.selectedTabIndex.value = 0

        tabbedContentViewModel.selectedTabIndex.value = pipelineState.activePipelineIndex
    }

    private fun onSelectTab(tabIndex: Int) {
        tabbedContentViewModel.selectedTabIndex.value = tabIndex
    }

    private fun onReloadSelectedTab() {
        // Does nothing when no tab is selected or its child is not web content, for example before
        // the tab's first response has been handled.
        val tab = tabbedContentViewModel.selectedTab.value as? ContentViewModel ?: return
        val contentWebViewModel = tab.childViewModels.value as? WebContentViewModel ?: return
        contentWebViewModel.webViewViewModel.reload()
    }

    private suspend fun CoroutineScope.onUpdatePipelines(pipelines: List<PipelineViewModel>) {
        // The first pipeline handles its initial request before the other
        // pipelines start collecting.
        pipelines.forEachIndexed { i, pipeline ->
            val contentRequestIntake = pipeline.pipeline.contentRequestIntake
            val contentRequestIntakeFlow = contentRequestIntake.requestFlow

            if (i == 0) {
                // first() suspends until an intake arrives. The loop therefore does not launch the
                // other pipelines' collectors until the first pipeline's initial request has been
                // fetched and handled.
                val initialIntake = contentRequestIntakeFlow.first()
                handleContentRequest(initialIntake, pipeline)
                launch {
                    contentRequestIntakeFlow
                        // Skip the initial intake that we already consumed, and
                        // handle all subsequent intakes.
                        .dropWhile { it == initialIntake }
                        .collectLatest { intake ->
                            handleContentRequest(intake, pipeline)
                        }
                }
            } else {
                launch {
                    // collectLatest cancels an intake still being fetched or handled as soon as a
                    // newer one arrives, so only the newest request fills the tab.
                    contentRequestIntakeFlow.collectLatest { intake ->
                        handleContentRequest(intake, pipeline)
                    }
                }
            }
        }
    }

    private suspend fun executeRequest(contentRequest: ContentRequest): Response? {
        val httpRequest = contentRequest.requestParams
        // The progress message is shown before the fetch and stays up for its whole duration.
        val updatingMessage = transientMessageHelper.show(
            TransientMessageHelper.Config(message = resourceProvider.getString(R.string.common_updating), isProgress = true)
        )
        // A request that fails (the server can't be reached) gives no response, and the page stays.
        val httpResponse = try { httpRequestRunner.fetch(httpRequest) } catch (e: IOException) { null } finally {
            // Dismissing in finally removes the message on success, on IOException and on
            // cancellation by collectLatest. Other exceptions still propagate after the dismissal.
            updatingMessage.dismiss()
        }
        return httpResponse
    }

    /**
     * Each response is shown in the tab of the pipeline whose intake produced the request.
     */
    private suspend fun handleContentRequest(
        contentRequest: ContentRequest,
        pipeline: PipelineViewModel,
    ) = handleResponse(
        contentRequest = contentRequest,
        httpResponse = executeRequest(contentRequest),
        tabScreenViewModel = pipeline.contentViewModel,
        contentRequestPipeline = pipeline.pipeline,
    )

    private suspend fun handleResponse(
        contentRequest: ContentRequest,
        httpResponse: Response?,
        tabScreenViewModel: ContentViewModel,
        contentRequestPipeline: ContentRequestPipeline,
    ) {
        // With no response, the tab keeps its current content and the stack is unchanged.
        httpResponse ?: return
        when {
            // Downloads neither touch the content stack nor replace the tab's page.
            isDownload(httpResponse) -> {
                downloadContent(contentRequest, httpResponse)
                return
            }
            // Only shown pages flagged for the stack are pushed. The result of tryEmit is not
            // checked, so this step never suspends.
            contentRequest.isAddToContentStack -> contentRequestPipeline
                .contentStack
                .actions
                .tryEmit(ContentStack.Action.PushOrReplace(contentRequest))
        }

        // Each shown response gets its own control and web view view models, which are wired
        // together below.
        val webViewControlViewModel = InternalBrowserControlViewModel()

        val webContentData = httpResponse.toWebContentData()

        val webViewViewModel = WebViewViewModel(
            coroutineScope = coroutineScope,
            webContentData = webContentData,
            siteTheme = siteTheme,
            cachedPageUpdates = cachedPageUpdates,
            updatedContentMessageRequests = updatedContentMessageRequests,
            resourceProvider = resourceProvider,
            transientMessageHelper = transientMessageHelper,
        )

        coroutineScope.launch {
            webViewControlViewModel.changeRequests.collect { request ->
                val menu = webViewViewModel.currentMenu.value ?: NoOpWebViewNavigation
                when (request) {
                    InternalBrowserControlViewModel.ChangeContentRequestType.GO_BACK -> menu.goBack()
                    InternalBrowserControlViewModel.ChangeContentRequestType.GO_FORWARD -> menu.goForward()
                    InternalBrowserControlViewModel.ChangeContentRequestType.OPEN_IN_EXTERNAL_BROWSER ->
                        webViewViewModel.currentUrl.value?.let(openInExternalBrowser)
                    InternalBrowserControlViewModel.ChangeContentRequestType.REFRESH -> menu.reload()
                }
            }
        }

        // Links followed in the page are sent back into this pipeline's own intake, so they come
        // through its collector and replace this tab's content. Bridge payloads go to the page's
        // toolbar state.
        val kurogoContentWebViewClient = KurogoContentWebViewClient(
            javaScriptPostInterceptHelper = contentRequestPipeline.javaScriptPostInterceptHelper,
            createJavaScriptWebBridge = { webView ->
                createJavaScriptWebBridge { payload ->
                    webViewViewModel.toolbarState.postValue(payload)
                }
            },
            makeNewRequest = contentRequestPipeline.contentRequestIntake::handleContentRequest,
            updateNavigationParent = { newNavigationParent ->
                contentRequestPipeline.contentStack
                    .updateNavigationParent(newNavigationParent)
            },
        )

        webViewViewModel.pageSource.value = kurogoContentWebViewClient

        webViewViewModel.chromeClient.value =
            KurogoContentWebChromeClient(
                coroutineScope = coroutineScope,
                resourceProvider = resourceProvider,
                activityLifecycleMonitor = activityLifecycleMonitor,
                activityResult = activityResult,
                setCustomView = { customView ->
                    customViewContainer?.apply {
                        removeAllViews()
                        if (customView != null) {
                            addView(customView)
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }
                }
            )

        webViewViewModel.loadingTrigger.value =
            InterceptHeaders(contentRequestPipeline.javaScriptPostInterceptHelper)

        coroutineScope.launch {
            // Title changes are reported to this object, and menu changes go to the control view
            // model, which uses them for its navigation state.
            webViewViewModel.title.observeForever(TitleObserver(this@Multi2))
            webViewViewModel.currentMenu.observeForever(StateObserver(webViewControlViewModel))
        }

        // This is set last, so the tab only gets the page after its clients and loading trigger
        // are in place. onReloadSelectedTab later finds the page through this value.
        tabScreenViewModel.childViewModels.value =
            WebContentViewModel(
                webViewViewModel = webViewViewModel,
                internalBrowserControl = webViewControlViewModel,
                requestRenviTro = contentRequest.renviTro,
            )
    }

    /**
     * A reply is downloaded rather than shown when it is an attachment or its content type is not
     * a web page.
     */
    private fun isDownload(httpResponse: Response): Boolean =
        httpResponse.header("Content-Disposition")?.startsWith("attachment", ignoreCase = true) == true ||
            httpResponse.mediaType()?.let { it != "text/html" && it != "application/xhtml+xml" } == true
}
