package app.network

import com.welbemex.beacon.logDebug
import com.welbemex.beacon.logError
import k.f0
import k.g_2
import k.h_2
import java.io.IOException

/**
 * This only logs the outcome; nothing is parsed or passed on.
 */
class LoggingCallback : h_2 {
  override fun b(call: g_2, response: f0) {
    logDebug("response code: ${response.I0}, body: ${response.L0?.toString()}")
  }

  override fun e(call: g_2, error: IOException) {
    logError("Request failure", error)
  }
}
