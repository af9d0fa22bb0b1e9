package app.pagerefresh

/**
 * Parameters required to make an HTTP request.
 */
data class HttpRequestParams(
    val requestUrl: String,
    val method: String = "GET",
    /** Any additional request headers, or <code>null</code> if no headers are needed. */
    val headers: Map<String, String>? = null,
    val isForceNetwork: Boolean = false,
)
