/*
 * Parses a JSON object into an optional user menu and an optional navigation menu. Each menu is
 * built from its "sections" array through MenuSection.fromJson, plus a title, an image and
 * open/close titles read as strings. The navigation menu can also carry a search form and a
 * footer. A menu whose key is missing, is not an object, or has no sections comes out null, so
 * callers must handle either menu being absent.
 */
package app.api.models

import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.R
import welbemex.kurogo.getString

class MenusApiResponse (
    val userMenuResponse: UserMenuApiResponse?,
    val navigationMenuResponse: NavigationMenuApiResponse?
) {
    companion object {
        fun fromJson(jsonNode: JsonNode): MenusApiResponse {
            // takeIf drops a "user" value that is an array or a scalar, so it is treated like a
            // missing key rather than parsed.
            val userJsonNode = jsonNode.get("user")?.takeIf { it.isObject }
            val userMenuResponse = userJsonNode?.let { nonNullJsonNode ->
                val userSections = nonNullJsonNode.get("sections")?.map { sectionJsonNode ->
                    MenuSection.fromJson(sectionJsonNode)
                }
                // A missing or empty sections array discards the whole user menu. return@let null
                // yields null from the let block only, not from fromJson, so parsing goes on to
                // the navigation menu.
                if (userSections == null || userSections.isEmpty()) {
                    return@let null
                }

                // The title falls back to an empty string when getString yields null; the image
                // and the open/close titles stay nullable.
                UserMenuApiResponse(
                    nonNullJsonNode.getString("title") ?: "",
                    nonNullJsonNode.getString("image"),
                    userSections,
                    nonNullJsonNode.getString("titleOpen"),
                    nonNullJsonNode.getString("titleClose")
                )
            }

            val navigationJsonNode = jsonNode.get("navigation")?.takeIf { it.isObject }
            val navigationMenuResponse = navigationJsonNode?.let { nonNullJsonNode ->
                val navigationSections = nonNullJsonNode.get("sections")?.map { sectionJsonNode ->
                    MenuSection.fromJson(sectionJsonNode)
                }
                if (navigationSections == null || navigationSections.isEmpty()) {
                    return@let null
                }

                // Unlike the menu objects, "siteSearchForm" is not checked with isObject before
                // its three string fields are read; each field may be null.
                val siteSearchForm =
                    nonNullJsonNode.get("siteSearchForm")?.let { searchJsonNode ->
                        MenuSearchInput(
                            searchJsonNode.getString("actionURL"),
                            searchJsonNode.getString("textInputName"),
                            searchJsonNode.getString("textInputPlaceholder")
                        )
                    }
                // The footer is built whenever the "footer" key exists; its height is read as a
                // nullable integer alongside three nullable strings.
                val footer =
                    nonNullJsonNode.get("footer")?.let { footerJsonNode ->
                        MenuFooter(
                            footerJsonNode.getString("html"),
                            footerJsonNode.getString("siteText"),
                            footerJsonNode.getString("siteTextURL"),
                            R.style.intOrNull(footerJsonNode, "height")
                        )
                    }

                NavigationMenuApiResponse(
                    nonNullJsonNode.getString("title") ?: "",
                    nonNullJsonNode.getString("image"),
                    navigationSections,
                    siteSearchForm,
                    footer,
                    nonNullJsonNode.getString("titleOpen"),
                    nonNullJsonNode.getString("titleClose")
                )
            }

            // Both menus may be null. For example, {"user":{"sections":[]}} with no "navigation"
            // key yields MenusApiResponse(null, null).
            return MenusApiResponse(
                userMenuResponse, navigationMenuResponse
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MenusApiResponse) return false

        if (userMenuResponse != other.userMenuResponse) return false
        if (navigationMenuResponse != other.navigationMenuResponse) return false

        return true
    }

    /**
     * Combines the two hashes with the multiplier 31, counting null as 0, so instances that equals
     * treats as equal hash alike.
     */
    override fun hashCode(): Int {
        var result = userMenuResponse?.hashCode() ?: 0
        result = 31 * result + (navigationMenuResponse?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MenusApiResponse(userMenuApiResponse=$userMenuResponse, navigationMenuApiResponse=$navigationMenuResponse)"
    }


}
