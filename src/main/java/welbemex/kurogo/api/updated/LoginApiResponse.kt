/*
 * Turns a login or logout JSON reply into an immutable value object. fromJson parses the text and
 * rejects any reply whose command is neither logintoken nor logouttoken. It then reads the fields
 * under response, URL-decoding the return URL, login token URL and logout URL, and putting empty
 * collections in place of missing attributes and options. Equality, hashing and string form are
 * written by hand over all nine properties.
 */
package welbemex.kurogo.api.updated

import welbemex.kurogo.getBoolean
import welbemex.kurogo.getLong
import welbemex.kurogo.getString
import welbemex.kurogo.parseTree
import welbemex.kurogo.toMap
import java.net.URLDecoder

/**
 * loginOptions is compared with the equals of whatever Collection is passed in; fromJson always
 * passes a List, so two parsed replies are equal only if their options come in the same order.
 */
class LoginApiResponse(val actionType: ActionType, val userId: String?, val authority: String?, val userAttributes: Map<String, String>, val returnUrl: String?, val loginToken: String?, val loginOptions: Collection<String>, val logoutApiUrl: String?, val appLockTimeoutSeconds: Long?) {
    enum class ActionType {
        LOGIN, LOGOUT
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginApiResponse) return false
        if (actionType != other.actionType) return false
        if (userId != other.userId) return false
        if (authority != other.authority) return false
        if (userAttributes != other.userAttributes) return false
        if (returnUrl != other.returnUrl) return false
        if (loginToken != other.loginToken) return false
        if (loginOptions != other.loginOptions) return false
        if (logoutApiUrl != other.logoutApiUrl) return false
        if (appLockTimeoutSeconds != other.appLockTimeoutSeconds) return false
        return true
    }

    /**
     * Combines the same nine properties that equals compares, with null counting as zero, so equal
     * responses hash alike.
     */
    override fun hashCode(): Int {
        var result = actionType.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (authority?.hashCode() ?: 0)
        result = 31 * result + userAttributes.hashCode()
        result = 31 * result + (returnUrl?.hashCode() ?: 0)
        result = 31 * result + (loginToken?.hashCode() ?: 0)
        result = 31 * result + loginOptions.hashCode()
        result = 31 * result + (logoutApiUrl?.hashCode() ?: 0)
        result = 31 * result + (appLockTimeoutSeconds?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LoginApiResponse(actionType=$actionType, userId=$userId, authority=$authority, userAttributes=$userAttributes, returnUrl=$returnUrl, loginToken=$loginToken, loginOptions=$loginOptions, logoutApiUrl=$logoutApiUrl, appLockTimeoutSeconds=$appLockTimeoutSeconds)"
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): LoginApiResponse {
            val tree = json.parseTree()
            // Runs before any field is read, so a reply with the wrong command fails with
            // UnexpectedCommandException rather than giving a mostly empty response.
            UnexpectedCommandException.checkCommand(tree, "logintoken", "logouttoken")
            val response = tree["response"]
            // Only an explicit true selects LOGIN; false or a missing login flag gives LOGOUT.
            val type = if (response.getBoolean("login") == true) ActionType.LOGIN else ActionType.LOGOUT
            val userId = response.getString("userId")
            val authority = response.getString("authority")
            val userAttributes = response["userAttributes"]?.toMap() ?: emptyMap()
            // URLDecoder also turns plus signs into spaces, so a%2Fb+c becomes a/b c.
            val returnUrl = response.getString("returnURL")?.let { URLDecoder.decode(it, "utf-8") }
            val loginToken = response.getString("loginTokenAPI")?.let { URLDecoder.decode(it, "utf-8") }
            // Each option element is read as text, keeping the array order.
            val loginOptions = response["options"]?.map { it.asText() } ?: emptyList()
            val logoutApiUrl = response.getString("logoutTokenAPI")?.let { URLDecoder.decode(it, "utf-8") }
            // Non-positive timeouts are treated as absent
            val appLockTimeoutSeconds = response.getLong("appLockTimeout")?.takeIf { it > 0L }
            return LoginApiResponse(type, userId, authority, userAttributes, returnUrl, loginToken, loginOptions, logoutApiUrl, appLockTimeoutSeconds)
        }
    }
}
