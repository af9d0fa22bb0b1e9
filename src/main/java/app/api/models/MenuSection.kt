package app.api.models

import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.getString

/**
 * Represents a section within a menu.
 * @property id The ID of the section.
 * @property type The type of the section.
 * @property heading The heading of the section.
 * @property links A list of links within the section.
 */
data class MenuSection(
    val id: String?,
    val type: String?,
    val heading: String?,
    val links: List<MenuLink>
) {
    companion object {
        fun fromJson(jsonNode: JsonNode): MenuSection {
            // A missing "links" node yields an empty list. Every link entry is kept, even with no
            // id. JSON keys differ from the property names: "url" maps to linkUrl, "image" to
            // iconUrl, and "imageAlt" to iconImageDescription.
            return MenuSection(
                id = jsonNode.getString("id"),
                type = jsonNode.getString("type"),
                heading = jsonNode.getString("heading"),
                links = jsonNode.get("links")?.map { linkNode ->
                    MenuLink(
                        id = linkNode.getString("id"),
                        title = linkNode.getString("title"),
                        subtitle = linkNode.getString("subtitle"),
                        linkUrl = linkNode.getString("url"),
                        iconUrl = linkNode.getString("image"),
                        iconImageDescription = linkNode.getString("imageAlt")
                    )
                } ?: emptyList()
            )
        }
    }
}
