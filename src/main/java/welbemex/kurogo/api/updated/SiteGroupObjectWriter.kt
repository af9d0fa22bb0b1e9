/*
 * Writes a SiteGroup's title and location into a Jackson object node; the id is not written here.
 */
package welbemex.kurogo.api.updated

import app.core.location.site.SiteGroup
import com.fasterxml.jackson.databind.node.ObjectNode

internal class SiteGroupObjectWriter(private val siteGroup: SiteGroup): (ObjectNode) -> Unit {
    override fun invoke(objectNode: ObjectNode) {
        objectNode.put("title", siteGroup.title)
        // A group without a location gets no location key at all.
        siteGroup.location?.let { location ->
            objectNode.putObject("location").let {
                it.put("lat", location.latitude)
                it.put("lon", location.longitude)
                it.put("altitude", location.altitude)
            }
        }
    }
}
