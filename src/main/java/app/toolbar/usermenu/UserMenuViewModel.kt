/*
 * Turns a user menu API response into a flat list of item view models that all share one theme.
 * Each section adds its heading, one row per link and, when showCloseButton is true, a close item,
 * so the close item repeats once per section.
 */
package app.toolbar.usermenu

import app.api.models.MenuLink
import app.api.models.UserMenuApiResponse
import app.menu.MenuItemBaseViewModel
import theme.ThemeStyle
import com.welbemex.imodo.R
import welbemex.kurogo.toolbar.usermenu.SectionLinkClickAction

class UserMenuViewModel(
    userMenu: UserMenuApiResponse,
    @JvmField val theme: ThemeStyle?,
    val showCloseButton: Boolean,
    val onClickLink: (MenuLink) -> Unit,
    val dismissMenu: () -> Unit,
) :
    MenuItemBaseViewModel(R.layout.user_menu_view_model) {
    @JvmField val title = userMenu.title
    @JvmField val sections: List<MenuItemBaseViewModel> = run {
        userMenu.menuSections.flatMap { menuSection ->
                val sectionHeadingViewModel = listOf(UserMenuSectionHeadingViewModel(menuSection.heading, theme))
                val links = menuSection.links.map { menuLink ->
                    UserMenuSectionLinkViewModel(menuLink, theme, SectionLinkClickAction(this, menuLink))
                }
                val dismiss = if (showCloseButton) {
                    listOf(CloseUserMenuViewModel(dismissMenu))
                } else {
                    listOf()
                }
                // Two sections with three links and one link, with the close button on, give 1+3+1
                // + 1+1+1 = 8 items.
                sectionHeadingViewModel + links + dismiss
            }
    }
}
