package app.menu

import androidx.lifecycle.ViewModel

/**
 * viewType is also passed to DataBindingUtil.inflate as the second argument when the adapter builds a row.
 */
open class MenuItemBaseViewModel(val viewType: Int) : ViewModel()
