/*
 * Parses a locatesite reply into a LocateSiteApiResponse, built from the prompt map and summary
 * string of its response node.
 */
package welbemex.kurogo.api.updated

import welbemex.kurogo.parseJson
import welbemex.kurogo.toMap
import welbemex.kurogo.getString

import app.api.models.LocateSiteApiResponse
import com.fasterxml.jackson.databind.JsonNode

internal object LocateSiteResponseParser :(String) -> LocateSiteApiResponse {
    override fun invoke(json: String): LocateSiteApiResponse {
        val root = json.parseJson()
        // The command is checked first, so a reply for another command fails before any field is
        // read.
        UnexpectedCommandException.checkCommand(root, "locatesite")
        
        // A missing response node throws here because resp is declared non-null.
        val resp: JsonNode = root["response"]
        // A missing prompt yields an empty map instead of an error.
        val prompt = resp["prompt"]?.toMap() ?: emptyMap()
        val summary = resp.getString("summary")
        
        return LocateSiteApiResponse(prompt, summary)
    }
}
