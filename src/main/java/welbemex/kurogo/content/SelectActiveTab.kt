/*
 * Copies the state's active pipeline index into the bottom navigation's selected index, which
 * observeTabIndex watches.
 */
package welbemex.kurogo.content

import app.content.PipelineState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun Modo4ContentInitializer.selectActiveTab(state: PipelineState) {
    // The index is read here, before launching, so the coroutine posts the value as it was at call
    // time.
    val pipelineActiveTabIndex = state.activePipelineIndex
    
    coroutineScope.launch(Dispatchers.Main) { contentTabBottomNavigationViewModel.selectedIndex.postValue(pipelineActiveTabIndex) }
}
