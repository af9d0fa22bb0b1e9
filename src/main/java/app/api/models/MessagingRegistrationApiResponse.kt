/*
 * Holds the result of registering a device for messaging: ids, a pass key, a messaging URL, a
 * target type and a token with its expiry, every field nullable. Equality, hashing and toString
 * each cover all seven fields.
 */
package app.api.models

class MessagingRegistrationApiResponse (
    val deviceId: String?,
    val passKey: String?,
    val messagingUrl: String?,
    val appId: String?,
    val targetType: String?,
    val token: String?,
    val tokenExpires: Long?
) {
    /**
     * Compares field by field with nullable equality, so two null tokens count as matching.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessagingRegistrationApiResponse) return false

        if (deviceId != other.deviceId) return false
        if (passKey != other.passKey) return false
        if (messagingUrl != other.messagingUrl) return false
        if (appId != other.appId) return false
        if (targetType != other.targetType) return false
        if (token != other.token) return false
        if (tokenExpires != other.tokenExpires) return false

        return true
    }

    /**
     * Folds each field in with the multiplier 31, using 0 for null, which keeps hashCode
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = deviceId?.hashCode() ?: 0
        result = 31 * result + (passKey?.hashCode() ?: 0)
        result = 31 * result + (messagingUrl?.hashCode() ?: 0)
        result = 31 * result + (appId?.hashCode() ?: 0)
        result = 31 * result + (targetType?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (tokenExpires?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MessagingRegistrationApiResponse(deviceId=$deviceId, passKey=$passKey, messagingUrl=$messagingUrl, appId=$appId, targetType=$targetType, token=$token, tokenExpires=$tokenExpires)"
    }


}
