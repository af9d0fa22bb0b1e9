/*
 * Pairs page display options with the refreshed content to load.
 */
package app.pagerefresh

data class PageRefreshOptions(
    val pageOptions: PageOptions,
    val pageRefreshData: PageRefreshData,
)
