/*
 * Serializes a HelloApiResponse back into a JSON string and renames model fields to wire keys, for
 * example appVersion to version and baseUrl to rootURL. The nested authentication and apiEndpoints
 * objects appear only when present. The tabInfo, modules and capabilities entries are always
 * written, even when empty.
 */
package welbemex.kurogo.api.updated

import app.api.models.HelloApiResponse
import com.fasterxml.jackson.databind.ObjectMapper

object HelloApiResponseWriter : (HelloApiResponse?) -> String? {

    override fun invoke(response: HelloApiResponse?): String? {
        // A null response produces null rather than an empty JSON object.
        response ?: return null
        val mapper = ObjectMapper()
        with(mapper.createObjectNode()) {
            put("version", response.appVersion)
            put("appURL", response.appUrl)
            put("rootURL", response.baseUrl)
            put("homeURL", response.homeUrl)
            put("authority", response.siteAuthority)
            put("authfailedURL", response.authFailedUrl)

            response.authentication?.also { authentication ->
                with(putObject("authentication")) {
                    put("required", authentication.isRequired)
                    put("authenticated", authentication.isAuthenticated)
                    // This authority key sits inside the authentication object, so it does not
                    // clash with the top-level authority taken from siteAuthority.
                    put("authority", authentication.authority)
                    put("authURL", authentication.authUrl)
                    put("authFailureURL", authentication.authFailureUrl)
                }
            }

            with(putObject("tabInfo")) {
                // With no tabs, the output still carries tabInfo with an empty tabs array.
                val tabsArray = putArray("tabs")
                response.tabInfo.tabInfoItems.forEach { tab ->
                    with(tabsArray.addObject()) {
                        put("title", tab.title)
                        put("rootURL", tab.rootUrl)
                        put("iconType", tab.iconName)
                        put("navbarImage", tab.navBarImage)
                    }
                }
            }

            with(putArray("modules")) {
                response.modules.forEach { module ->
                    with(addObject()) {
                        put("id", module.moduleId)
                        put("parentId", module.parentId)
                    }
                }
            }

            with(putObject("capabilities")) {
                // Each capability becomes a boolean field keyed by its name. For example, two
                // entries named push with true and then false leave only push: false, because a
                // later put replaces the earlier value.
                response.capabilities.forEach { capability ->
                    put(capability.capabilityName, capability.isEnabled)
                }
            }

            response.apiEndpoints?.also { endpoints ->
                with(putObject("apiEndpoints")) {
                    put("site_config", endpoints.siteConfig)
                    put("menus", endpoints.menus)
                    put("locate_site", endpoints.locateSite)
                    put("device_register", endpoints.registerDevice)
                    put("device_unregister", endpoints.unregisterDevice)
                    put("outbound_link", endpoints.outboundLink)
                }
            }

            return mapper.writeValueAsString(this)
        }
    }
}
