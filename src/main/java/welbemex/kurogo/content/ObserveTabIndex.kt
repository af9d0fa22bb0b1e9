/*
 * Runs initialize4 for each tab index selected in the bottom navigation, cancelling any earlier
 * run still in progress.
 */
package welbemex.kurogo.content

import androidx.lifecycle.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal suspend fun Modo4ContentInitializer.observeTabIndex() {
    // Null indices are dropped, and a one-slot buffer lets new indices queue while the collector
    // is busy.
    val primaryTabIndex = contentTabBottomNavigationViewModel.selectedIndex.asFlow().filterNotNull().buffer(capacity = 1)
    primaryTabIndex.collectLatest { index -> initialize4(index) }
}
