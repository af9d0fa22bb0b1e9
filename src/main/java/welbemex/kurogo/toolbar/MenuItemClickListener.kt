/*
 * Runs the model's action for any clicked menu item, reporting it handled.
 */
package welbemex.kurogo.toolbar

import android.view.MenuItem

class MenuItemClickListener(
    private val model: MenuItemViewModel
) : (MenuItem) -> Boolean  {

    override fun invoke(menuItem: MenuItem): Boolean {
        model.action()
        return true
    }

}
