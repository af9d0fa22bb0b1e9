/*
 * Parses a hello response string into a HelloApiResponse by passing the parsed JSON tree to its
 * fromJson factory.
 */
package welbemex.kurogo.api.updated

import app.api.models.HelloApiResponse
import welbemex.kurogo.parseJson

object HelloApiResponseParser : (String) -> HelloApiResponse {

    override fun invoke(data: String): HelloApiResponse {
        return HelloApiResponse.fromJson(data.parseJson())
    }

}
