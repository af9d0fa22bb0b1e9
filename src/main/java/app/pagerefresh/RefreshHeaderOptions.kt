/*
 * Inputs for a refresh header: page options, header value, response strings.
 */
package app.pagerefresh

import app.page.PageOptions

data class RefreshHeaderOptions(
    val pageOptions: PageOptions,
    val refreshHeader: String?,
    val responseData: List<String>
)
