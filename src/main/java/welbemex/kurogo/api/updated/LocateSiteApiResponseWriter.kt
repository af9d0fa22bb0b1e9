/*
 * Writes a LocateSiteApiResponse as a JSON object with a prompt object built from the map and a
 * summary field. A null response returns null.
 */
package welbemex.kurogo.api.updated

import app.api.models.LocateSiteApiResponse
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import welbemex.kurogo.mapToJsonNode

object LocateSiteApiResponseWriter : (LocateSiteApiResponse?) -> String? {

    override fun invoke(response: LocateSiteApiResponse?): String? {
        response ?: return null

        val mapper = ObjectMapper()
        with(mapper.createObjectNode()) {
            // The explicit JsonNode type argument lets Kotlin infer the return type of the generic
            // set.
            set<JsonNode>("prompt", response.promptData.mapToJsonNode())
            put("summary", response.summary)
            return mapper.writeValueAsString(this)
        }
    }

}
