/*
 * Holds the title for a page, carried inside PageRefreshOptions.
 */
package app.pagerefresh

data class PageOptions(
    val title: String,
)
