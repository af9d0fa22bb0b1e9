/*
 * Holds a menu item's browser-control state: button presses go into a shared flow as requests, and
 * the back, forward and loading flags are LiveData starting false.
 */
package welbemex.kurogo.content.viewmodel

import androidx.lifecycle.MutableLiveData
import app.menu.MenuItemBaseViewModel
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class InternalBrowserControlViewModel : MenuItemBaseViewModel(R.layout.internal_browser_control_view_model) {

    enum class ChangeContentRequestType {
        GO_BACK,
        GO_FORWARD,
        OPEN_IN_EXTERNAL_BROWSER,
        REFRESH,
    }

    /**
     * The huge extra buffer lets tryEmit succeed without suspending; with no replay, collectors
     * see only requests emitted after they subscribe.
     */
    @JvmField
    val mutableChangeRequests = MutableSharedFlow<ChangeContentRequestType>(extraBufferCapacity = Int.MAX_VALUE)

    /**
     * Read-only view of the requests that the control buttons emit.
     */
    val changeRequests: Flow<ChangeContentRequestType> = mutableChangeRequests

    @JvmField
    val canGoBack = MutableLiveData(false)
    @JvmField
    val canGoForward = MutableLiveData(false)
    @JvmField
    val isLoading = MutableLiveData(false)
}
