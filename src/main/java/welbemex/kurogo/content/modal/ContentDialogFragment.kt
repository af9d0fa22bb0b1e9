/*
 * Shows server-fetched web content inside a modal dialog. The caller must set the lateinit
 * pipeline, fetcher, sequencer and update flows before the view is created. Each request from the
 * pipeline's intake flow is fetched over HTTP and handed to handleResponse. handleResponse builds
 * a web view model and a browser-control model, links them to each other and to the pipeline, then
 * publishes them as the child of navigationState. The layout is bound to toolbarState, which holds
 * the toolbar and navigationState.
 */
package welbemex.kurogo.content.modal

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.pagerefresh.HttpFetcher
import app.pagerefresh.PageRefreshOptions
import app.pagerefresh.UpdatedContentMessageRequest
import welbemex.kurogo.api.updated.ApiSequencer
import welbemex.kurogo.application.KurogoApplication
import app.content.ContentRequest
import app.modal.BrowserStateObserver
import app.modal.DialogTitleObserver
import app.modal.ModalContentRequestPipeline
import app.modal.WebViewJavaScriptCallbackHandler
import app.content.viewmodel.ContentViewModel
import app.content.viewmodel.ScreenViewModel
import app.content.viewmodel.WebContentViewModel
import welbemex.kurogo.content.stack.ContentStack
import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel
import welbemex.kurogo.content.viewmodel.WebViewViewModel
import app.content.webview.KurogoContentWebViewClient
import app.content.webview.NoOpWebViewNavigation
import app.di.EntryPointDependencies
import app.di.EntryPointHolder
import welbemex.kurogo.extensions.toWebContentData
import app.compose.util.mediaType
import resources.ResourceProvider
import welbemex.kurogo.snackbar.TransientMessageHelper
import theme.SiteTheme
import app.toolbar.ToolbarViewModel
import app.webview.InterceptHeaders
import kotlinx.coroutines.flow.filterNotNull
import okhttp3.Response
import java.io.IOException

class ContentDialogFragment: DialogFragment() {

    /**
     * Runs in onAttach, after the superclass has attached the fragment.
     */
    var attachCallback: (()->Unit)? = null
    var dismissCallback: (()->Unit)? = null

    /**
     * These must be assigned before onCreateView runs, or reading them throws
     * UninitializedPropertyAccessException. apiSequencer is read only when siteTheme is first
     * used.
     */
    lateinit var apiSequencer: ApiSequencer
    lateinit var contentRequestPipeline: ModalContentRequestPipeline
    lateinit var httpRequestRunner: HttpFetcher
    lateinit var cachedPageUpdates: Flow<PageRefreshOptions>
    lateinit var updatedContentMessageRequests: Flow<UpdatedContentMessageRequest>

    /**
     * When there is no site config, this emits null, and readers drop it with filterNotNull.
     */
    private val siteTheme: Flow<SiteTheme?> by lazy { apiSequencer.siteConfigState.map { it?.siteTheme } }
    /**
     * The toolbar is built on first access, receives only non-null top-bar themes, and starts out
     * expanded.
     */
    val toolbarViewModel by lazy { ToolbarViewModel(siteTheme.map { it?.topNavigationBarTheme }.filterNotNull()).apply { expanded.set(true) } }
    private val toolbarState = ScreenViewModel()
    /**
     * Each handled response replaces this model's childViewModels, which swaps the page shown
     * under the toolbar.
     */
    private val navigationState = ContentViewModel()

    /**
     * Requires an attached context. The cast throws ClassCastException if the application is not a
     * KurogoApplication.
     */
    private val dependencies: EntryPointDependencies by lazy {
        EntryPointHolder.getDependencies(requireContext().applicationContext as KurogoApplication)
    }

    /**
     * Coroutines started here are cancelled when the view is destroyed, so this is valid only
     * between onCreateView and onDestroyView.
     */
    private fun getLifecycleScope() = viewLifecycleOwner.lifecycleScope

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachCallback?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.modal_content_dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Attach the toolbar and the navigation state to the screen
        toolbarState.toolbarState.value = toolbarViewModel
        toolbarState.childViewModels.value = navigationState
        // Collect all content requests and handle them
        getLifecycleScope().launch {
            // collectLatest cancels the still-suspended handling of an earlier request when a
            // newer one arrives, so the newest request wins.
            contentRequestPipeline.contentRequestIntake.requestFlow.collectLatest { request ->
                // A request that fails (the server can't be reached) is dropped, and the page stays.
                val response = try { httpRequestRunner.fetch(request.requestParams) } catch (e: IOException) { return@collectLatest }
                handleResponse(request, response, navigationState, contentRequestPipeline)
            }
        }

        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, toolbarState.viewType, container, false)
        binding.setVariable(7, toolbarState)
        // Bound LiveData updates only while the fragment's view is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass has dismissed the dialog.
        dismissCallback?.invoke()
    }

    private suspend fun handleResponse(
        contentRequest: ContentRequest,
        response: Response,
        contentViewModel: ContentViewModel,
        pipeline: ModalContentRequestPipeline
    ) {
        // When no media type can be read from the response, the request is ignored. Nothing is
        // pushed to the stack and the current page stays.
        if (response.mediaType() == null) return

        if (contentRequest.isAddToContentStack) {
            // tryEmit does not suspend. The push happens before the page models are built.
            pipeline.contentStack.actions.tryEmit(ContentStack.Action.PushOrReplace(contentRequest))
        }

        // Navigation buttons post their requests to this control model, and BrowserStateObserver
        // feeds it the web view's state.
        val model = InternalBrowserControlViewModel()

        val webContentData = response.toWebContentData()
        val scope = getLifecycleScope()

        // The model shares the view-lifecycle scope and receives the caller's cached-update and
        // message flows. Its transient messages are anchored to the bottom navigation view of the
        // current activity.
        val model1 = WebViewViewModel(
            scope,
            webContentData,
            siteTheme.filterNotNull(),
            cachedPageUpdates,
            updatedContentMessageRequests,
            ResourceProvider(requireContext()),
            TransientMessageHelper(dependencies.lifecycleMonitor::getActivity, R.id.bottom_navigation)
        )

        // Collect state changes and navigate web view as needed
        getLifecycleScope()
            .launch {
                model.changeRequests.collect { change ->
                    val nav = model1.currentMenu.value ?: NoOpWebViewNavigation
                    when (change) {
                        InternalBrowserControlViewModel.ChangeContentRequestType.GO_BACK -> nav.goBack()
                        InternalBrowserControlViewModel.ChangeContentRequestType.GO_FORWARD -> nav.goForward()
                        InternalBrowserControlViewModel.ChangeContentRequestType.OPEN_IN_EXTERNAL_BROWSER -> {
                            model1.currentUrl.value
                        }
                        InternalBrowserControlViewModel.ChangeContentRequestType.REFRESH -> nav.reload()
                    }
                }
            }

        // Web view client wiring for the content pipeline
        val navigation = KurogoContentWebViewClient(
            pipeline.javaScriptPostInterceptHelper,
            { WebViewJavaScriptCallbackHandler(model1) },
            pipeline.contentRequestIntake::handleContentRequest,
            { newNavigationParent -> pipeline.contentStack.updateNavigationParent(newNavigationParent) }
        )

        // The client passes in-page content requests back to handleContentRequest. That feeds the
        // same intake flow collected in onCreateView, so in-page navigation loops back through
        // fetch and handleResponse.
        model1.pageSource.value = navigation
        // The loading trigger uses the same JavaScript intercept helper as the client.
        model1.loadingTrigger.value = InterceptHeaders(pipeline.javaScriptPostInterceptHelper)

        // Collect additional properties from the web view for internal browser controls
        getLifecycleScope().launch {
            // observeForever registrations are not bound to any lifecycle owner. The title updates
            // this dialog, and menu state goes to the control model.
            model1.title.observeForever(DialogTitleObserver(this@ContentDialogFragment))
            model1.currentMenu.observeForever(BrowserStateObserver(model))
        }

        // Publishing last means the new page appears only after all of its wiring is in place.
        contentViewModel.childViewModels.value = WebContentViewModel(model1, model, contentRequest.renviTro)
    }

    companion object
}
