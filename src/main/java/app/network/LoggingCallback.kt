/*
 * Fire-and-forget OkHttp callback that only logs the outcome of a request and closes any response
 * it receives.
 */
package app.network

import com.welbemex.beacon.logDebug
import com.welbemex.beacon.logError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class LoggingCallback : Callback {
  override fun onResponse(call: Call, response: Response) {
    // toString on the body logs the object's description, not its content.
    logDebug("response code: ${response.code}, body: ${response.body?.toString()}")
    response.close()
  }

  override fun onFailure(call: Call, error: IOException) {
    logError("Request failure", error)
  }
}
