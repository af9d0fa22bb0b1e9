/*
 * Fills a Jackson object node with a menu search box, writing the action URL, input name and
 * placeholder under actionURL, textInputName and textInputPlaceholder.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenuSearchInput
import com.fasterxml.jackson.databind.node.ObjectNode

internal class MenuSearchInputObjectWriter(private val searchInput: MenuSearchInput) : (ObjectNode) -> Unit {
    override fun invoke(objectNode: ObjectNode) {
        objectNode.put("actionURL", searchInput.actionUrl)
        objectNode.put("textInputName", searchInput.name)
        objectNode.put("textInputPlaceholder", searchInput.placeholder)
    }
}
