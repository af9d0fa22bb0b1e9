/*
 * Holds the tab list, which starts empty, and the selected index, which starts at 0. It merges
 * both into selectedTab through a MediatorLiveData, handing each source to its own observer.
 */
package app.content.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.menu.MenuItemBaseViewModel
import com.welbemex.imodo.R

class TabbedContentViewModel : MenuItemBaseViewModel(R.layout.tabbed_content_view_model) {
    val tabViewModels = MutableLiveData<List<MenuItemBaseViewModel>>(emptyList())
    val selectedTabIndex = MutableLiveData<Int>(0)
    /**
     * The sources are observed only while selectedTab itself has an active observer.
     */
    val selectedTab: LiveData<MenuItemBaseViewModel> = MediatorLiveData<MenuItemBaseViewModel>().apply {
        addSource(tabViewModels, ListObserver(this@apply, this@TabbedContentViewModel))
        addSource(selectedTabIndex, ListItemObserver(this@apply, this@TabbedContentViewModel))
    }
}
