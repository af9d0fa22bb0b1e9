/*
 * Section heading item for the user menu with a nullable theme. Its title is the heading text
 * passed through toDisplayText.
 */
package app.toolbar.usermenu

import app.menu.MenuItemBaseViewModel
import theme.ThemeStyle
import com.welbemex.imodo.R
import welbemex.kurogo.toDisplayText

class UserMenuSectionHeadingViewModel(text: String?, @JvmField val theme: ThemeStyle?) :
    MenuItemBaseViewModel(R.layout.user_menu_section_heading_view_model) {

    @JvmField val title = text.toDisplayText()
}
