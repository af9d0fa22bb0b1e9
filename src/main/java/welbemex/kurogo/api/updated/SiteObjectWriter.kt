/*
 * Writes a Site's title, group id and URLs into a Jackson object node under the keys
 * SiteEntryMapper reads; the site id is not written.
 */
package welbemex.kurogo.api.updated

import app.core.location.site.Site
import com.fasterxml.jackson.databind.node.ObjectNode

internal class SiteObjectWriter(private val site: Site) : (ObjectNode) -> Unit {
    override fun invoke(objectNode: ObjectNode) {
        objectNode.put("title", site.title)
        objectNode.put("sitegroup", site.siteGroup?.id)
        objectNode.put("rootURL", site.rootUrl)
        objectNode.put("homeURL", site.homeUrl)
    }
}
