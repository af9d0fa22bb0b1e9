/*
 * A site's base URL paired with the full URL requested.
 */
package app.pagerefresh

data class SiteRequest(
    val baseUrl: String,
    val fullUrl: String,
)
