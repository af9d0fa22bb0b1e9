/*
 * Holds the observable state a bottom tab bar binds to: visibility, selected index, menu items,
 * theme and per-tab badge lists.
 */
package app.bottomnav

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import app.menu.MenuItemBaseViewModel
import app.menu.MenuItemViewModel
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.Flow
import theme.BottomTabBarTheme

class BottomTabBarViewModel(
    visible: Boolean,
    menuItemViewModels: MutableList<MenuItemViewModel>,
    bottomTabBarTheme: Flow<BottomTabBarTheme?>
) : MenuItemBaseViewModel(R.layout.bottom_navigation_view_model) {

    val tabsSource = MutableLiveData<LiveData<List<BadgeConfiguration>>>()
    /**
     * tabs follows whichever LiveData was last put into tabsSource, and emits nothing until one is
     * set.
     */
    val tabs: LiveData<List<BadgeConfiguration>> = tabsSource.switchMap { configurations -> configurations }

    val visible: ObservableBoolean = ObservableBoolean(visible)

    val selectedIndex = MutableLiveData<Int>()
    val menuItems = MutableLiveData(menuItemViewModels)

    /**
     * The theme flow is collected only while this LiveData has active observers.
     */
    val theme: LiveData<BottomTabBarTheme?> = bottomTabBarTheme.asLiveData()

}
