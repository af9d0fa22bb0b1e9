package app.communicate

import okhttp3.Headers.Companion.toHeaders
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object CommunicateRequests {
    /**
     * Returns the builder rather than a built Request, so callers can add to it before calling
     * build().
     */
    fun buildRequest(
        communicateSessionData: CommunicateSessionData,
        path: String,
        method: String,
        body: RequestBody? = null
    ): Request.Builder {
        val request = Request.Builder()
        // POST requests without a given body are sent with an empty body
        request.method(
            method,
            body ?: if (method == "POST") {
                // Zero-length body with no media type; every other method without a given body is
                // sent with no body at all.
                ByteArray(0).toRequestBody(null, 0, 0)
            } else null
        )

        var replacedPath = path
        // Placeholders are replaced literally, in this order, at every occurrence. A value
        // containing a later placeholder gets replaced too. Example:
        // "/a/:application_slug/d/:device_id" with appId "x" and deviceId "7" gives "/a/x/d/7".
        replacedPath = replacedPath.replace(":application_slug", communicateSessionData.appId)
        replacedPath = replacedPath.replace(":target_type", communicateSessionData.target)
        replacedPath = replacedPath.replace(":device_id", communicateSessionData.deviceId)
        // Joined with no separator, so host or path must supply the slash.
        request.url(communicateSessionData.host + replacedPath)

        request.headers(
            mapOf(
                "Content-Type" to "application/json",
                "Accept" to "application/vnd.modo.communicate.v3",
                "Authorization" to "Bearer " + communicateSessionData.token
            ).toHeaders()
        )
        return request
    }
}
