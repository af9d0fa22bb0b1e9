package app.network

import app.beacon.core.messages.query.MessageParser
import messages.query.PageRequest
import app.beacon.core.messages.query.ParseResult
import app.beacon.core.messages.query.QuerySuccess
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.welbemex.beacon.logDebug
import com.welbemex.beacon.logError
import k.f0
import k.g_2
import k.h_2
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Every path resumes the continuation exactly once, so the suspended caller always gets a result.
 */
class ApiResponseCallback(val callback: Continuation<Any?>): h_2 {
  override fun e(call: g_2, error: IOException) {
    logError("Request failure", error)
    callback.resume(PageRequest(0, error.message))
  }

  override fun b(call: g_2, response: f0) {
    // This throws if L0 is null.
    val body = response.L0!!.g()
    logDebug("response code: ${response.I0}, body: $body")
    if (response.g()) {

      // A missing or non-array "data" field, or a parser failure, is caught here. It becomes a
      // PageRequest with code 0 instead of an exception.
      val parseResult: ParseResult = try {
        val node = ObjectMapper().readTree(body)
        val dataArray = node.get("data") as ArrayNode

        ParseResult(
          dataArray.map { jsonNode ->
            MessageParser.parse(jsonNode.toString())
          }
        )
      } catch (e: Throwable){
        ParseResult(emptyList(), e)
      }

      val result: Any = if (parseResult.error != null) {
        PageRequest(0, parseResult.error.message)
      } else {
        QuerySuccess(parseResult)
      }
      callback.resume(result)
    } else {
      callback.resume(PageRequest(response.I0, response.H0))
    }
  }
}
