/*
 * Parses the JSON of a register command into a MessagingRegistrationApiResponse. It checks the
 * command name first, then reads every field from the "response" object.
 */
package welbemex.kurogo.api.updated

import welbemex.kurogo.parseJson
import welbemex.kurogo.getString
import welbemex.kurogo.getLong

import app.api.models.MessagingRegistrationApiResponse

class MessagingRegistrationParser : (String) -> MessagingRegistrationApiResponse {
    override fun invoke(json: String): MessagingRegistrationApiResponse {
        val root = json.parseJson()
        root.checkCommand("register")

        val response = root.get("response")
        return MessagingRegistrationApiResponse(
            deviceId = response.getString("device_id"),
            passKey = response.getString("pass_key"),
            messagingUrl = response.getString("messaging_url"),
            appId = response.getString("app_id"),
            targetType = response.getString("target_type"),
            token = response.getString("token"),
            tokenExpires = response.getLong("token_expires")
        )
    }
}
