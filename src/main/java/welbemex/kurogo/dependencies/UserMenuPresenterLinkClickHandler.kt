/*
 * Turns a user menu link click into content: a link whose id is in receiver.reservedPaths and
 * whose URL gives a RenviTro with an externalUrl becomes a ContentRequest fetching that
 * externalUrl, sent to the modal handler. Every other click, including any link outside
 * reservedPaths, falls through to a long toast showing the link title.
 */
package welbemex.kurogo.dependencies

import android.widget.Toast
import app.pagerefresh.HttpRequestParams
import app.api.models.MenuLink
import app.content.ContentRequest
import app.renvitro.RenviTroCreator
import app.toolbar.usermenu.UserMenuContentHandlers

class UserMenuPresenterLinkClickHandler(
    private val receiver: UserMenuContentHandlers
) {
    internal operator fun invoke(link: MenuLink) {
        // Stays null unless a request was dispatched, and decides whether the toast fallback runs.
        var handled: ContentRequest? = null
        // Reserved links get position -1, which routes them to the modal handler
        (if (link.id in receiver.reservedPaths) -1 else null)?.also { kgoPosition ->
            val renviTro = link.linkUrl?.let { RenviTroCreator.create(it) }
            val kgoFragment = renviTro?.externalUrl
            // A missing linkUrl or a RenviTro without externalUrl skips dispatch, leaving handled
            // null.
            if (renviTro != null && kgoFragment != null) {
                val contentRequest = ContentRequest(
                    renviTro = renviTro,
                    requestParams = HttpRequestParams(requestUrl = kgoFragment)
                )
                handled = contentRequest
                if (kgoPosition == -1) {
                    receiver.handleModalContentRequest(contentRequest)
                } else {
                    receiver.handleContentRequest(kgoPosition, contentRequest)
                }
            }
        }
        if (handled == null) {
            Toast.makeText(
                receiver.context,
                "Clicked ${link.title}",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
