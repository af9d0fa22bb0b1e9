package app.api

import app.api.models.GeneralApiResponse
import app.location4.AppConfig2
import java.util.Locale

/**
 * For servers without tabs (the legacy module screen): the state a page's X-Kurogo-Page-* response
 * headers carry becomes the app's, as a page's statechange link does. Names are matched without
 * case; the first value counts, and a missing header (or a non-numeric unread count) keeps the
 * current state.
 */
fun handleLegacyHttpResponseHeaders(headers: Map<String, List<String>>?) {
    val state = headers.orEmpty()
        .mapKeys { it.key.lowercase(Locale.ENGLISH) }
        .mapValues { it.value.firstOrNull() }
    AppConfig2.setServerInfo(GeneralApiResponse.Success(
        state["x-kurogo-page-statehash"], null, state["x-kurogo-page-navigationmenuapihash"],
        state["x-kurogo-page-usermenuapihash"], state["x-kurogo-page-siteconfigapihash"],
        state["x-kurogo-page-unreadmessagecount"]?.toIntOrNull() ?: AppConfig2.unreadCountState?.toIntOrNull() ?: 0))
}
