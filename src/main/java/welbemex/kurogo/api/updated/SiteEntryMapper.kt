/*
 * Builds a Site from a JSON entry keyed by site id, attaching a group from the list given at
 * construction.
 */
package welbemex.kurogo.api.updated

import app.core.location.site.Site
import app.core.location.site.SiteGroup
import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.getString

internal class SiteEntryMapper(private val siteGroups: List<SiteGroup>) : (Map.Entry<String, JsonNode>) -> Site {
    override fun invoke(entry: Map.Entry<String, JsonNode>): Site {
        val siteId = entry.key
        val node = entry.value
        // Trimmed to match the trimmed group ids, so " main " finds group main; no match leaves
        // siteGroup null.
        val siteGroupId = node.getString("sitegroup")?.trim()
        return Site(
                id = siteId,
                title = node.getString("title"),
                siteGroup = siteGroups.find { it.id == siteGroupId },
                rootUrl = node.getString("rootURL"),
                homeUrl = node.getString("homeURL")
        )
    }
}
