/*
 * Builds a SiteGroup from a JSON entry keyed by group id, trimming both the id and the title.
 */
package welbemex.kurogo.api.updated

import app.core.location.site.SiteGroup
import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.getDouble
import welbemex.kurogo.getFloat
import welbemex.kurogo.getString

internal object SiteGroupEntryMapper : (Map.Entry<String, JsonNode>) -> SiteGroup {
    override fun invoke(entry: Map.Entry<String, JsonNode>): SiteGroup {
        val siteGroupId = entry.key.trim()
        val node = entry.value
        return SiteGroup(
                id = siteGroupId,
                title = node.getString("title")?.trim(),
                location = node["location"]?.takeIf { it.has("lat") && it.has("lon") }?.let {
                    SiteGroup.Location(
                            latitude = it.getDouble("lat")!!,
                            longitude = it.getDouble("lon")!!,
                            altitude = it.getFloat("altitude")
                    )
                }
        )
    }
}
