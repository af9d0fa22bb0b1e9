/*
 * Groups six nullable strings, one for each named endpoint; any of them may be absent.
 */
package app.api.models

data class ApiEndpoints(val siteConfig : String?,
                        val menus : String?,
                        val locateSite : String?,
                        val registerDevice : String?,
                        val unregisterDevice : String?,
                        val outboundLink : String?) {

}
