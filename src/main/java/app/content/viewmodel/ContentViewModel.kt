/*
 * Binds the content_view_model layout and exposes one child MenuItemBaseViewModel as observable
 * LiveData.
 */
package app.content.viewmodel

import androidx.lifecycle.MutableLiveData
import app.menu.MenuItemBaseViewModel
import com.welbemex.imodo.R

class ContentViewModel : MenuItemBaseViewModel(R.layout.content_view_model) {
    val childViewModels = MutableLiveData<MenuItemBaseViewModel>()
}
