/*
 * Handles a user menu link tap by closing the menu first, then passing the link on.
 */
package welbemex.kurogo.toolbar.usermenu

import app.api.models.MenuLink
import app.toolbar.usermenu.UserMenuViewModel

class SectionLinkClickAction(
    private val section: UserMenuViewModel,
    private val link: MenuLink
) : () -> Unit {

    override fun invoke() {
        section.dismissMenu()
        section.onClickLink(link)
    }

}
