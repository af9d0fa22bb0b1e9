package app.api

import app.location4.AppConfig2
import java.util.Locale

/**
 * For servers without tabs (the legacy module screen): the state a page's X-Kurogo-Page-* response
 * headers carry becomes the app's, as a page's statechange link does. Names are matched without
 * case; the first value counts, and a missing header keeps the current state.
 */
fun handleLegacyHttpResponseHeaders(headers: Map<String, List<String>>?) {
    val state = headers.orEmpty()
        .mapKeys { it.key.lowercase(Locale.ENGLISH) }
        .mapValues { it.value.firstOrNull() }
    AppConfig2.setStateHash(state["x-kurogo-page-statehash"])
    AppConfig2.setNavigationState(state["x-kurogo-page-navigationmenuapihash"])
    AppConfig2.setUserMenuState(state["x-kurogo-page-usermenuapihash"])
    AppConfig2.setSiteConfigState(state["x-kurogo-page-siteconfigapihash"])
    AppConfig2.setUnreadCountState(state["x-kurogo-page-unreadmessagecount"])
}
