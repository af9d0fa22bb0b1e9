/*
 * Fills a Jackson object node with one menu link, writing the link and icon properties under url,
 * image and imageAlt; MenuSectionObjectWriter uses it for each link of a section.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenuLink
import com.fasterxml.jackson.databind.node.ObjectNode

internal class MenuLinkObjectWriter(private val link: MenuLink) : (ObjectNode) -> Unit {
    override fun invoke(objectNode: ObjectNode) {
        objectNode.put("id", link.id)
        objectNode.put("title", link.title)
        objectNode.put("subtitle", link.subtitle)
        objectNode.put("url", link.linkUrl)
        objectNode.put("image", link.iconUrl)
        objectNode.put("imageAlt", link.iconImageDescription)
    }
}
