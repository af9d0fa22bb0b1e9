package app.toolbar

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import app.menu.MenuItemBaseViewModel
import theme.TopNavigationBarTheme
import com.welbemex.imodo.R
import i.b.j2.b_2
import welbemex.kurogo.toolbar.MenuItemViewModel

class ToolbarViewModel(topNavigationBarTheme: b_2<TopNavigationBarTheme>) : MenuItemBaseViewModel(R.layout.toolbar_view_model) {
    val expanded = ObservableBoolean(false)
    val title = ObservableField<String?>()
    /**
     * Converted to LiveData so layout bindings can observe theme changes.
     */
    val theme: LiveData<TopNavigationBarTheme> = topNavigationBarTheme.asLiveData()
    /**
     * Starts as an empty list rather than null, so bindings can render before items are set.
     */
    val menuItems = MutableLiveData<List<MenuItemViewModel>>(listOf())
}
