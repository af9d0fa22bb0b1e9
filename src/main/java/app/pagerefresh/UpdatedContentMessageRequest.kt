/*
 * Asks for an updated-content message for the site at baseUrl.
 */
package app.pagerefresh

data class UpdatedContentMessageRequest(
    val baseUrl: String,
)
