package app.api.models

import app.core.location.site.Site
import app.core.location.site.SiteGroup

/**
 * Combines the sites list and the site groups list in a single response.
 */
data class SitesApiResponse(
    val sites : List<Site>,
    val siteGroups : List<SiteGroup>
) {
    /**
     * The empty companion lets extension functions be declared on SitesApiResponse.Companion.
     */
    companion object
}
