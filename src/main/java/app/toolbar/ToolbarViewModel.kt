/*
 * Holds toolbar state for data binding. The expanded flag and title are observables, the
 * navigation bar theme flow is exposed as LiveData, and the menu item list starts empty rather
 * than null.
 */
package app.toolbar

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.menu.MenuItemBaseViewModel
import theme.TopNavigationBarTheme
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.Flow
import welbemex.kurogo.toolbar.MenuItemViewModel

class ToolbarViewModel(topNavigationBarTheme: Flow<TopNavigationBarTheme>) : MenuItemBaseViewModel(R.layout.toolbar_view_model) {
    @JvmField val expanded = ObservableBoolean(false)
    @JvmField val title = ObservableField<String?>()
    /**
     * asLiveData collects the flow only while the LiveData has active observers.
     */
    @JvmField val theme: LiveData<TopNavigationBarTheme> = topNavigationBarTheme.asLiveData()
    @JvmField val menuItems = MutableLiveData<List<MenuItemViewModel>>(listOf())
}
