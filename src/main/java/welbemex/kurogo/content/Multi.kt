/*
 * Holds one content request pipeline per tab plus the active tab index, and routes content
 * requests into them. Each change is a new PipelineState emitted on configUpdates; state mirrors
 * it, starting from an empty list and index -1 until updateConfigs supplies pipelines. Plugin
 * results and addContentRequestToPipeline wait for that first non-empty state before handing
 * requests to a pipeline's intake. Tab switches, back handling and refreshes reset a pipeline
 * through requestContent, which replaces its whole stack.
 */
package welbemex.kurogo.content

import app.content.ContentCondition
import app.content.ContentRequest
import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper
import app.content.PipelineState
import app.pipeline.ContentRequestIntake
import app.pipeline.ContentRequestPipeline
import app.pagerefresh.HttpRequestParams
import kgo.url.RenviTroResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import welbemex.kurogo.content.stack.ContentStack
import welbemex.kurogo.content.stack.ContentStackUpdate

class Multi(
    coroutineScope: CoroutineScope,
    val createContentStack: () -> ContentStack,
    val createContentRequestHandlerAndJavaScriptPostInterceptHelper: () -> ContentRequestHandlerAndJavaScriptPostInterceptHelper,
    private val pluginResults: Flow<RenviTroResult>,
    val tabLimit: Int = 5,
) : ContentCondition {

    /**
     * Launches through this property run on the main dispatcher, but in the initializers below
     * coroutineScope still names the constructor parameter.
     */
    val coroutineScope = coroutineScope + Dispatchers.Main

    private val configUpdates = MutableSharedFlow<PipelineState>()
    /**
     * configUpdates has no replay, so collectors here miss states emitted before they subscribe;
     * state keeps the latest.
     */
    val configState: SharedFlow<PipelineState> = configUpdates.asSharedFlow()

    val state: StateFlow<PipelineState> = configUpdates.stateIn(
        scope = coroutineScope,
        started = SharingStarted.Eagerly,
        initialValue = PipelineState(emptyList(), -1),
    )

    init {
        // Each result goes to the pipeline that is active once a non-empty state exists; a null
        // absolute URL becomes an empty request URL.
        pluginResults
            .filterIsInstance<RenviTroResult>()
            .onEach { urlResult ->
                addContentRequestToPipeline(
                    index = state.first { it.pipelines.isNotEmpty() }.activePipelineIndex,
                    contentRequest = ContentRequest(
                        renviTro = urlResult.resultUrl,
                        requestParams = HttpRequestParams(requestUrl = urlResult.resultUrl.absoluteUrl.orEmpty()),
                    )
                )
            }.launchIn(coroutineScope)
    }


    override fun matches(): Boolean {
        val newState = state.value
        val pipelines = newState.pipelines
        val activeIndex = newState.activePipelineIndex
        val activePipeline = pipelines.getOrNull(activeIndex)
        // True when the active stack matches or when a later tab is left for tab 0; false on tab
        // 0, or at index -1, when nothing matches.
        return if (activePipeline?.contentStack?.matches() == true) {
            true
        } else if (activeIndex > 0) {
            // Go to the root of the default tab when not showing the first tab
            updateActiveIndex(0)
            pipelines.getOrNull(0)?.requestContent()
            true
        } else {
            false
        }
    }

    suspend fun collectStackUpdates(
        stack: ContentStack,
        intake: ContentRequestIntake,
    ) {
        // Only pops are forwarded, and this call suspends for as long as the updates flow runs.
        stack.filteredUpdates
            .filter { it.type == ContentStackUpdate.Type.POP }
            .collect(StackUpdateCollector(this, intake))
    }

    fun addContentRequestToPipeline(
        index: Int,
        contentRequest: ContentRequest,
    ) {
        coroutineScope.launch {
            // Waits for the first config, drops the request if index is out of range, then waits
            // until that stack holds an item.
            val pipelines = state.first { it.pipelines.isNotEmpty() }.pipelines
            val pipeline = pipelines.getOrNull(index) ?: return@launch
            pipeline.contentStack.itemCount.first { it > 0 }
            pipeline.contentRequestIntake.handleContentRequest(contentRequest)
        }
    }

    fun refreshAllToRootContent() {
        coroutineScope.launch {
            val previousIndex = state.value.activePipelineIndex
            // From tab 0 this requests tab 0 itself; otherwise it only switches and the loop
            // requests tab 0. Example: from tab 2 of three, the loop requests 0, 1 and 2; from tab
            // 0, only 1 and 2.
            setActiveIndex(index = 0, shouldRequest = true, forcePop = true)
            state.value.pipelines.forEachIndexed { index, pipeline ->
                if (index != 0 || previousIndex != 0) {
                    pipeline.requestContent(forcePop = true)
                }
            }
        }
    }

    private suspend fun setActiveIndex(index: Int, shouldRequest: Boolean, forcePop: Boolean) {
        val currentState = state.value
        val pipelines = currentState.pipelines
        val currentIndex = currentState.activePipelineIndex
        // With no active pipeline, such as index -1, nothing is switched or requested; nor with none at
        // the new index (the -1 of the state before the first config, which the tab bar hands back late).
        val currentPipeline = pipelines.getOrNull(currentIndex) ?: return
        pipelines.getOrNull(index) ?: return

        // Switching tabs emits the new index and returns without requesting content, even when
        // shouldRequest is true.
        if (index != currentIndex) {
            configUpdates.emit(PipelineState(pipelines, index))
            return
        }

        if (shouldRequest) {
            currentPipeline.requestContent(forcePop = forcePop)
        }
    }

    fun updateActiveIndex(index: Int, shouldRequest: Boolean = false) {
        coroutineScope.launch { setActiveIndex(index, shouldRequest, false) }
    }

    fun updateConfigs(pipelines: List<ContentRequestPipeline>, activeIndex: Int) {
        coroutineScope.launch {
            // The index is not checked against the list here.
            configUpdates.emit(PipelineState(pipelines, activeIndex))
        }
    }

    private fun ContentRequestPipeline.requestContent(forcePop: Boolean = false) {
        // A stack of exactly one item is skipped unless forcePop; 0 or 3 items lead to a root
        // request. Without an absolute root URL nothing is sent.
        if (contentStack.itemCount.value != 1 || forcePop) {
            val contentRequest = rootRenviTro.absoluteUrl?.let { urlString ->
                ContentRequest(
                    renviTro = rootRenviTro,
                    requestParams = HttpRequestParams(requestUrl = urlString),
                    isReplaceEntireStack = true,
                )
            }
            contentRequest?.let {
                contentRequestIntake.handleContentRequest(it)
            }
        }
    }

}
