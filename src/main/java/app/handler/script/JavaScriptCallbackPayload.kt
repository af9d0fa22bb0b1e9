package app.handler.script

import android.util.Log
import app.error.ErrorDetails
import org.json.JSONObject

/**
 * The payload to send to JavaScript.
 *
 * @param statusCallbackId The id should match that passed by the client.
 * @param params The parameters passed to the callback.
 * @param error The error object associated with the callback to the app, if an error occurred.
 */
data class JavaScriptCallbackPayload @JvmOverloads constructor(
    val statusCallbackId: Int,
    val params: JSONObject? = null,
    val error: ErrorDetails? = null
) {

    /**
     * Returns the javascript callback that can be posted to the web view.
     */
    fun toJavaScript(): String {

        val status = params?.toString() ?: "null"

        // Title and description are added only when non-null. If the error JSON can't be built,
        // the error is sent as null and the callback still goes out.
        val err = error?.let {
            val errorObject = JSONObject()
            try {
                errorObject.put("code", it.code)

                it.title?.let { t ->
                    errorObject.put("title", t)
                }

                it.description?.let { d ->
                    errorObject.put("message", d)
                }

                errorObject.toString()
            } catch (e: Exception) {
                Log.w(TAG, "Unable to build error json object: $e")

                "null"
            }
        } ?: "null"

        // The arguments are the id, then the error, then the params. Each of the last two is JSON
        // text or null. For example, id 5, no error and params {"a":1} give
        // kurogo.nativeAPICallback(5, null, {"a":1}).
        return "kurogo.nativeAPICallback($statusCallbackId, $err, $status)"
    }

    companion object {
        val TAG: String = "JavaScriptCallbackPayload".take(23)
    }
}
