/*
 * Writes a menu section and its links into a Jackson object node.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenuSection
import com.fasterxml.jackson.databind.node.ObjectNode
import welbemex.kurogo.createObjectNode

internal class MenuSectionObjectWriter(private val section: MenuSection) : (ObjectNode) -> Unit {
    override fun invoke(objectNode: ObjectNode) {
        objectNode.put("id", section.id)
        objectNode.put("type", section.type)
        objectNode.put("heading", section.heading)
        // Each link becomes its own object through MenuLinkObjectWriter, in list order; a section
        // without links gets an empty array.
        objectNode.putArray("links").addAll(section.links.map { link ->
            createObjectNode(MenuLinkObjectWriter(link))
        })
    }
}
