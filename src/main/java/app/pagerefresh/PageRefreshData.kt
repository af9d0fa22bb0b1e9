/*
 * Raw page content with its base URL, MIME type and encoding.
 */
package app.pagerefresh

data class PageRefreshData(
    val baseUrl: String,
    val data: String,
    val contentType: String,
    val encoding: String,
)
