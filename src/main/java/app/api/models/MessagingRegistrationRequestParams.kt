/*
 * Carries the three non-null values sent when registering for messaging: a module id, the device
 * token and the app id. Equality and hashing compare all three by value.
 */
package app.api.models

class MessagingRegistrationRequestParams (
    val messagingModuleId: String,
    val deviceToken: String,
    val appId: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessagingRegistrationRequestParams) return false

        if (messagingModuleId != other.messagingModuleId) return false
        if (deviceToken != other.deviceToken) return false
        if (appId != other.appId) return false

        return true
    }

    /**
     * No null checks are needed, since all three fields are non-null Strings.
     */
    override fun hashCode(): Int {
        var result = messagingModuleId.hashCode()
        result = 31 * result + deviceToken.hashCode()
        result = 31 * result + appId.hashCode()
        return result
    }

    override fun toString(): String {
        return "MessagingRegistrationRequestParams(messagingModuleId=$messagingModuleId, deviceToken=$deviceToken, appId=$appId)"
    }

}
