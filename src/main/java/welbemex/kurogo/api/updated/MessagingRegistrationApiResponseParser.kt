/*
 * Reads a device messaging registration from a response string, copying six snake_case string
 * fields and the token_expires number into a MessagingRegistrationApiResponse.
 */
package welbemex.kurogo.api.updated

import app.api.models.MessagingRegistrationApiResponse
import welbemex.kurogo.getLong
import welbemex.kurogo.getString
import welbemex.kurogo.parseJson

object MessagingRegistrationApiResponseParser : (String) -> MessagingRegistrationApiResponse {

    override fun invoke(data: String): MessagingRegistrationApiResponse {
        val jsonNode = data.parseJson()

        // The constructor arguments are named, so their order here need not match the model's
        // parameter order.
        return MessagingRegistrationApiResponse(
            deviceId = jsonNode.getString("device_id"),
            passKey = jsonNode.getString("pass_key"),
            messagingUrl = jsonNode.getString("messaging_url"),
            appId = jsonNode.getString("app_id"),
            targetType = jsonNode.getString("target_type"),
            token = jsonNode.getString("token"),
            tokenExpires = jsonNode.getLong("token_expires")
        )
    }

}
