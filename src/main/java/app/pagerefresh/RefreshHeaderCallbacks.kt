/*
 * Two callbacks: show an updated-content notice, or replace content.
 */
package app.pagerefresh

data class RefreshHeaderCallbacks(
    val showUpdatedContentMessage: (UpdatedContentMessageRequest) -> Unit,
    val updateContent: (PageRefreshOptions) -> Unit,
)
