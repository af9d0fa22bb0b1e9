/*
 * Configures the tabs from a menu response, wrapped in the authentication handling step for the
 * request.
 */
package welbemex.kurogo.content

import app.api.models.HelloApiResponse
import app.content.ContentRequest

internal suspend fun Modo4ContentInitializer.loadMenu(request: ContentRequest, menu: HelloApiResponse) {
    // Tab configuration is passed as a block, so handleAuthenticationBeforeConfiguringTabs
    // controls whether and when it runs.
    handleAuthenticationBeforeConfiguringTabs(request) { configureTabs(menu) }
}
