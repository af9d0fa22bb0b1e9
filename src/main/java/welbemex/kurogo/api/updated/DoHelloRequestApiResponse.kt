/*
 * Turns a raw hello reply into a HelloApiResponse, but first rejects any reply whose command is
 * not hello.
 */
package welbemex.kurogo.api.updated

import welbemex.kurogo.parseJson

import app.api.models.HelloApiResponse
import com.fasterxml.jackson.databind.JsonNode

internal object DoHelloRequestApiResponse : (String) -> HelloApiResponse {
    override fun invoke(json: String): HelloApiResponse {
        val root = json.parseJson()
        UnexpectedCommandException.checkCommand(root, "hello")
        // Jackson's bracket lookup returns null for a missing field, so the non-null declared type
        // makes an absent response throw here.
        val resp: JsonNode = root["response"]
        return HelloApiResponse.fromJson(resp)
    }
}
