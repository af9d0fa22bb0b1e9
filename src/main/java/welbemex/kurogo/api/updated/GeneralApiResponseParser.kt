/*
 * Turns a raw response string into a GeneralApiResponse by reading the JSON first as an error and
 * otherwise as a state, and turns any thrown exception into an error result.
 */
package welbemex.kurogo.api.updated

import app.api.models.GeneralApiResponse
import app.error.ConnectionError
import welbemex.kurogo.parseJson

object GeneralApiResponseParser : (String) -> GeneralApiResponse? {
    override fun invoke(data : String) : GeneralApiResponse? {
        return try {
            val jsonNode = data.parseJson()
            return GeneralApiResponse.fromErrorNode(jsonNode) ?: GeneralApiResponse.fromStateNode(jsonNode)
        } catch (e: Exception) {
            GeneralApiResponse.Error(ConnectionError.create(e))
        }
    }
}
