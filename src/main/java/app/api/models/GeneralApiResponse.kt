/*
 * Turns a reply's JSON nodes into either a Success holding the server hashes and unread count, or
 * an Error wrapping ErrorDetails. fromStateNode always returns one of the two, since it catches
 * any exception while reading. fromErrorNode returns an Error only when the node holds an "error"
 * object, and null otherwise.
 */
package app.api.models

import app.error.CodedKurogoError
import app.error.ConnectionError
import app.error.ErrorDetails
import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.R

/**
 * Represents the corresponding [ApiResponse] state of the API response using a
 * sealed class hierarchy.
 */
sealed
class GeneralApiResponse {

    data class Success(
        val stateHash: String?,
        val deployHash: String?,
        val navigationMenuApiHash: String?,
        val userMenuApiHash: String?,
        val siteConfigApiHash: String?,
        val unreadMessageCount : Int
    ) : GeneralApiResponse()

    data class Error(val kurogoError: ErrorDetails) : GeneralApiResponse()

    companion object {

        fun fromStateNode(stateNode: JsonNode): GeneralApiResponse {
            return try {
                val state = R.style.stringOrNull(stateNode, "stateHash")
                val deployHash = R.style.stringOrNull(stateNode, "deployHash")
                val navigationMenuApiHash = R.style.stringOrNull(stateNode, "navigationMenuAPIHash")
                val userMenuApiHash = R.style.stringOrNull(stateNode, "userMenuAPIHash")
                val siteConfigApiHash = R.style.stringOrNull(stateNode, "siteConfigAPIHash")
                // When intOrNull gives null, the count falls back to 0, so Success always holds a
                // number.
                val unreadMessageCount : Int =  R.style.intOrNull(stateNode, "unreadMessageCount") ?: 0
                Success(state, deployHash, navigationMenuApiHash, userMenuApiHash, siteConfigApiHash, unreadMessageCount)
            } catch (error: Exception) {
                // Any exception from the reads above becomes a connection error instead of
                // propagating to the caller.
                Error(ConnectionError.create(error))
            }
        }

        fun fromErrorNode(stateNode: JsonNode): Error? {

            val kurogoError: ErrorDetails? = try {
                // A missing member, a JSON null or a non-object value all lead to a null result,
                // not an Error.
                stateNode["error"]
                    ?.takeIf { errorNode ->
                        !errorNode.isNull && errorNode.isObject
                    }
                    ?.let { errorNode ->

                        val code = R.style.intOrNull(errorNode, "code") ?: 0
                        // A missing code, title or message defaults to 0 or an empty string, so a
                        // partial error object still yields a CodedKurogoError.
                        val title = R.style.stringOrNull(errorNode, "title") ?: ""
                        val message = R.style.stringOrNull(errorNode, "message") ?: ""
                        val codedError: ErrorDetails =
                            CodedKurogoError(code, title, message)
                        val data = R.style.toDataString(R.style.stringOrNull(errorNode, "data"))
                        codedError
                    }
            } catch (error: Exception) {
                // An exception while reading the error object still produces an Error, built from
                // that exception.
                ConnectionError.create(error)
            }
            return kurogoError?.let { Error(it) }
        }

    }
}
