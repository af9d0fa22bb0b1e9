/*
 * A tab item that shares the bar's selectedIndex LiveData, so clicking a menu item stores that
 * item's id as the selected index for every observer.
 */
package app.bottomnav

import app.menu.MenuItemBaseViewModel
import app.menu.MenuItemViewModel

class TabItemViewModel(
    val bottomNavigationViewModel: BottomTabBarViewModel,
    val getDrawableIdByTabName: (String) -> Int?
) : MenuItemBaseViewModel(bottomNavigationViewModel.viewType) {

    val selectedIndex = bottomNavigationViewModel.selectedIndex

    fun onClickMenuItem(menuItem: MenuItemViewModel) {
        selectedIndex.value = menuItem.id
    }

    fun createMenuItemClickListener(): (MenuItemViewModel) -> Unit = ::onClickMenuItem
}
