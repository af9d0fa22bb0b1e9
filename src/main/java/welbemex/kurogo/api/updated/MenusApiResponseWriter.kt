/*
 * Serializes a MenusApiResponse into JSON with optional user and navigation objects, and leaves
 * each one out when that part of the response is null. Both objects share the title, image,
 * sections, titleOpen and titleClose keys, and only navigation can add siteSearchForm and footer.
 * Sections, the search form and the footer each convert themselves through toObjectNode.
 */
package welbemex.kurogo.api.updated

import app.api.models.MenusApiResponse
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

object MenusApiResponseWriter: (MenusApiResponse?)->String? {

    override fun invoke(response: MenusApiResponse?): String? {
        response ?: return null

        val mapper = ObjectMapper()
        with(mapper.createObjectNode()) {
            response.userMenuResponse?.let {
                with(putObject("user")) {
                    put("title", it.title)
                    put("image", it.iconUrl)
                    val sections = it.menuSections
                            .map { it.toObjectNode() }
                    putArray("sections").addAll(sections)
                    put("titleOpen", it.openLabel)
                    put("titleClose", it.closeLabel)
                }
            }
            response.navigationMenuResponse?.let {
                with(putObject("navigation")) {
                    put("title", it.title)
                    put("image", it.iconUrl)
                    val sections = it.menuSections
                            .map { it.toObjectNode() }
                    putArray("sections").addAll(sections)
                    it.searchInput?.also {
                        set<JsonNode>("siteSearchForm", it.toObjectNode())
                    }
                    it.menuFooter?.also {
                        set<JsonNode>("footer", it.toObjectNode())
                    }
                    // Here it again refers to the navigation menu, because the also blocks above
                    // shadow it only inside their own lambdas.
                    put("titleOpen", it.openLabel)
                    put("titleClose", it.closeLabel)
                }
            }
            // Object keys keep their insertion order, so user comes before navigation in the
            // output.
            return mapper.writeValueAsString(this)
        }
    }

}
