package app.content.webview

/**
 * Contains the content of a page: the URL of the requested resource, its data, its MIME type and
 * its encoding.
 */
data class WebContentData(val requestUrl: String, val data: String?, val mimeType: String, val encoding: String)
