/*
 * Bundles a context with callbacks for modal and indexed content requests, plus a fixed set of
 * reserved path strings.
 */
package app.toolbar.usermenu

import android.content.Context
import app.content.ContentRequest

class UserMenuContentHandlers(
    context: Context,
    val handleModalContentRequest: (ContentRequest) -> Unit,
    val handleContentRequest: (Int, ContentRequest) -> Unit,
) {
    /**
     * Only the application context is stored, never the context passed in.
     */
    val context: Context = context.applicationContext
    val reservedPaths = setOf(
        "_kurogo_login_login",
        "_kurogo_login_logout",
        "__kurogo_selector_sitegroup",
        "__kurogo_selector_site",
        "__kurogo_settings",
    )
}
