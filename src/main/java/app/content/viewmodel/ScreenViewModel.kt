/*
 * Screen-level view model for the screen_view_model layout. It holds observable child content,
 * toolbar state and a BottomTabBarViewModel under sidebarState, each starting with no value.
 */
package app.content.viewmodel

import androidx.lifecycle.MutableLiveData
import app.bottomnav.BottomTabBarViewModel
import app.menu.MenuItemBaseViewModel
import app.toolbar.ToolbarViewModel
import com.welbemex.imodo.R

class ScreenViewModel() : MenuItemBaseViewModel(R.layout.screen_view_model) {
    val childViewModels = MutableLiveData<MenuItemBaseViewModel>()
    val toolbarState = MutableLiveData<ToolbarViewModel>()
    val sidebarState = MutableLiveData<BottomTabBarViewModel>()
}
