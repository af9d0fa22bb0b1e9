/*
 * Writes a MessagingRegistrationApiResponse back to JSON using the same seven keys that
 * MessagingRegistrationApiResponseParser reads, and returns null for a null response.
 */
package welbemex.kurogo.api.updated

import app.api.models.MessagingRegistrationApiResponse
import com.fasterxml.jackson.databind.ObjectMapper

object MessagingRegistrationApiResponseWriter : (MessagingRegistrationApiResponse?) -> String? {

    override fun invoke(response: MessagingRegistrationApiResponse?): String? {
        response ?: return null

        val mapper = ObjectMapper()
        with(mapper.createObjectNode()) {
            put("device_id", response.deviceId)
            put("pass_key", response.passKey)
            put("messaging_url", response.messagingUrl)
            put("app_id", response.appId)
            put("target_type", response.targetType)
            put("token", response.token)
            // token_expires is written as a number, which matches the parser reading it with
            // getLong rather than getString.
            put("token_expires", response.tokenExpires)

            return mapper.writeValueAsString(this)
        }
    }

}
