/*
 * Decodes the hello API's JSON into one immutable response carrying the app and site URLs, login
 * state, navigation tabs, modules, capabilities and named API endpoint paths. All of the work
 * happens in fromJson, which reads each field straight from the node. Missing scalar fields become
 * null, and missing lists become empty lists. Nested objects are built inline, except
 * capabilities, which are handed to Capability.fromJson.
 */
package app.api.models

import android.net.Uri
import app.util.UrlUtils
import app.util.VersionUtils
import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.getBoolean
import welbemex.kurogo.getNode
import welbemex.kurogo.getString
import welbemex.kurogo.mapEach

/**
 * Represents the response of the hello API. It has a method for decoding it from JSON.
 */
data class HelloApiResponse(
    val appVersion: String?,
    val appUrl: String?,
    val baseUrl: String?,
    val homeUrl: String?,
    val siteAuthority: String?,
    val authFailedUrl: String?,
    val authentication: Authentication?,
    val tabInfo: TabInfo,
    val modules: List<Module>,
    val capabilities: List<Capability>,
    val apiEndpoints: ApiEndpoints?
) {
    companion object {
        /**
         * Authentication and apiEndpoints stay null when their JSON objects are absent, and the
         * boolean flags inside authentication default to false.
         */
        fun fromJson(node: JsonNode): HelloApiResponse {
            // The root URL is passed through stripTrailingChars with "/" before it is stored, and
            // it stays null when rootURL is absent.
            val baseUrl = node.getString("rootURL")?.let { VersionUtils.stripTrailingChars(it, "/") }

            var appUrl = node.getString("appURL")

            // Without an explicit app URL, derive it from the scheme and host of the base URL
            if (appUrl == null) {
                // Any exception thrown while parsing the base URL or reading its host is
                // discarded, and appUrl then stays null.
                runCatching {
                    val url = Uri.parse(baseUrl)
                    // Only the scheme and the host-with-port text are kept, so any path in the
                    // base URL is dropped from the derived app URL.
                    appUrl = "${url.scheme}://${UrlUtils.getHostWithPort(url)}"
                }
            }

            // The arguments are positional, so their order must match the constructor's property
            // order exactly.
            return HelloApiResponse(
                node.getString("version"),
                appUrl,
                baseUrl,
                node.getString("homeURL"),
                node.getString("authority"),
                node.getString("authfailedURL"),
                node.get("authentication")?.let { authNode ->
                    Authentication(
                        isRequired = authNode.getBoolean("required") ?: false,
                        isAuthenticated = authNode.getBoolean("authenticated") ?: false,
                        authority = authNode.getString("authority"),
                        authUrl = authNode.getString("authURL"),
                        authFailureUrl = authNode.getString("authFailureURL")
                    )
                },
                TabInfo((node.get("tabInfo")?.get("tabs")?.takeIf { it.isArray }?.map { tabNode ->
                    TabInfoItem(
                        tabNode.getString("title"),
                        tabNode.getString("rootURL"),
                        tabNode.getString("iconType"),
                        tabNode.getString("navbarImage")
                    )
                } ?: emptyList())),
                node.get("modules")?.mapNotNull { moduleNode ->
                    moduleNode.getString("id")?.let {
                        // Modules without an id are dropped by mapNotNull rather than kept with a
                        // null id.
                        Module(
                            moduleId = it,
                            parentId = moduleNode.getString("parentId")
                        )
                    }
                } ?: emptyList(),
                node.getNode("capabilities")?.mapEach { capabilityNode -> Capability.fromJson(capabilityNode) } ?: emptyList(),
                node.getNode("apiEndpoints")?.let { apiEndpointsNode ->
                    ApiEndpoints(
                        siteConfig = apiEndpointsNode.getString("site_config"),
                        menus = apiEndpointsNode.getString("menus"),
                        locateSite = apiEndpointsNode.getString("locate_site"),
                        registerDevice = apiEndpointsNode.getString("device_register"),
                        unregisterDevice = apiEndpointsNode.getString("device_unregister"),
                        outboundLink = apiEndpointsNode.getString("outbound_link")
                    )
                }
            )
        }
    }
}
