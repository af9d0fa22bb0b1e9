package welbemex.kurogo.content

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

private suspend inline fun Modo4ContentInitializer.observeTabIndex() {
    val primaryTabIndex = contentTabBottomNavigationViewModel.selectedTab.asFlow().filterNotNull().buffer(capacity = 1)
    // collectLatest cancels a still-running handleTabIndex as soon as a newer tab index arrives.
    primaryTabIndex.collectLatest { index -> handleTabIndex(index) }
}
