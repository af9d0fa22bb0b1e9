/*
 * Close-button menu item that carries the callback to run on click.
 */
package app.toolbar.usermenu

import app.menu.MenuItemBaseViewModel
import com.welbemex.imodo.R

class CloseUserMenuViewModel(
    val onClick: () -> Unit,
) :
    MenuItemBaseViewModel(R.layout.close_user_menu_view_model)
