package welbemex.kurogo.extensions

import app.compose.util.mediaType
import app.content.webview.WebContentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * Return an [WebContentData] object based on the webResponse
 *
 * @return A [WebContentData] object built from [Response]
 */
suspend fun Response.toWebContentData(): WebContentData = withContext(Dispatchers.IO) {
    // mediaType() is called twice, once here and again for mimeType.
    val isImage = mediaType()?.startsWith("image") ?: false
    val encoding = if (isImage) Charsets.UTF_8.name() else body?.contentType()?.charset()?.name() ?: Charsets.UTF_8.name()
    val mimeType = if (isImage) { "text/html" } else mediaType() ?: "text/html"
    val url = request.url.toString()
    // Image bodies are never read; the page gets an img tag that loads the request url again.
    // Other bodies are read fully as text. data is null when there is no body.
    var data = body?.let {
        if (isImage) {
            "<img src=\"${url}\" />"
        } else {
            it.string()
        }
    }
    WebContentData(
        requestUrl = url,
        data = data,
        mimeType = mimeType,
        encoding = encoding
    )
}
