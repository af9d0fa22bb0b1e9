package app.databinding.menu

import android.view.MenuItem
import app.menu.MenuItemViewModel

/**
 * Hands a tap on a bottom-navigation item to the item's action; the tap is not consumed, so the
 * bar then selects the item.
 */
class MenuItemClickListener(private val menuItemViewModel: MenuItemViewModel) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        menuItemViewModel.action?.invoke(menuItemViewModel)
        return false
    }
}
