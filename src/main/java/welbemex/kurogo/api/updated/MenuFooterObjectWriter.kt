/*
 * Fills a Jackson object node with a menu footer's four values, writing the site URL under the key
 * siteTextURL.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenuFooter
import com.fasterxml.jackson.databind.node.ObjectNode

internal class MenuFooterObjectWriter(private val footer: MenuFooter) : (ObjectNode) -> Unit {
    override fun invoke(objectNode: ObjectNode) {
        objectNode.put("html", footer.html)
        objectNode.put("siteText", footer.siteText)
        objectNode.put("siteTextURL", footer.siteUrl)
        objectNode.put("height", footer.height)
    }
}
