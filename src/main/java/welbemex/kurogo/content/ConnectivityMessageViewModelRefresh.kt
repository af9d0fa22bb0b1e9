/*
 * Fires a refresh request without suspending the caller, using the view model's own scope.
 */
package welbemex.kurogo.content

import kotlinx.coroutines.launch

fun ConnectivityMessageViewModel.refresh() {
    coroutineScope.launch {
        refreshRequests.emit(Unit)
    }
}
