/*
 * Builds a LocateSiteApiResponse from a response string, reading the prompt object as a map and
 * the summary as a string.
 */
package welbemex.kurogo.api.updated

import app.api.models.LocateSiteApiResponse
import welbemex.kurogo.getString
import welbemex.kurogo.parseJson
import welbemex.kurogo.toMap

object LocateSiteApiResponseParser : (String) -> LocateSiteApiResponse {

    override fun invoke(data: String): LocateSiteApiResponse {
        val jsonNode = data.parseJson()

        // A body without a prompt key yields an empty map rather than null.
        return LocateSiteApiResponse(
            promptData = jsonNode.get("prompt")?.toMap() ?: mapOf(),
            summary = jsonNode.getString("summary")
        )
    }

}
