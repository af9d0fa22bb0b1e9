/*
 * Turns a MenuLink into a bindable user-menu row with a title, subtitle and icon description. The
 * icon URL is resolved to an external URL through RenviTroImpl, using RenviTroCreator's app and
 * base URL getters.
 */
package app.toolbar.usermenu

import app.api.models.MenuLink
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.menu.MenuItemBaseViewModel
import theme.ThemeStyle
import com.welbemex.imodo.R

class UserMenuSectionLinkViewModel(
    menuLink: MenuLink,
    @JvmField val theme: ThemeStyle?,
    val onClick: () -> Unit,
) : MenuItemBaseViewModel(R.layout.user_menu_section_link_view_model) {
    @JvmField val title = menuLink.title
    @JvmField val subtitle = menuLink.subtitle
    /**
     * Null whenever the link's iconUrl is null.
     */
    @JvmField val url = menuLink.iconUrl?.let {
        // The link throws here only when it has an icon URL and RenviTroCreator is not yet
        // initialized.
        if (!RenviTroCreator.isInitialized()) {
            throw Exception("RenviTroCreator.init() must be called before calling create()")
        }
        RenviTroImpl(it, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl).externalUrl
    }
    @JvmField val iconName = menuLink.iconImageDescription
}
