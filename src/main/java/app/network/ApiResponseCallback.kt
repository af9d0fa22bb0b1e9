/*
 * Bridges an OkHttp callback to a suspended coroutine that expects a QueryResult. Transport
 * errors, body read errors and parse errors resume the continuation with a PageRequest carrying
 * code 0 and the error message. Non-success HTTP responses carry the HTTP code and message
 * instead. A successful response has its "data" array parsed element by element with MessageParser
 * and is wrapped in QuerySuccess.
 */
package app.network

import messages.query.FetchedMessages
import messages.query.MessageParser
import messages.query.PageRequest
import messages.query.QueryResult
import messages.query.QuerySuccess
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.welbemex.beacon.logDebug
import com.welbemex.beacon.logError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ApiResponseCallback(val callback: Continuation<QueryResult<FetchedMessages>>): Callback {
  override fun onFailure(call: Call, error: IOException) {
    logError("Request failure", error)
    callback.resume(PageRequest<FetchedMessages>(0, error.message))
  }

  override fun onResponse(call: Call, response: Response) {
    // This throws if the body is null.
    val body = try {
      response.body!!.string()
    } catch (e: IOException) {
      logError("Response read failure", e)
      callback.resume(PageRequest<FetchedMessages>(0, e.message))
      return
    }
    // The whole response body is written to the debug log.
    logDebug("response code: ${response.code}, body: $body")
    if (response.isSuccessful) {

      val parseResult: FetchedMessages = try {
        val node = ObjectMapper().readTree(body)
        // A missing "data" field, or one that is not an array, makes this cast throw; the catch
        // below turns that into an error result.
        val dataArray = node.get("data") as ArrayNode

        FetchedMessages(
          dataArray.map { jsonNode ->
            MessageParser.parse(jsonNode.toString())
          }
        )
      } catch (e: Throwable){
        FetchedMessages(emptyList(), e)
      }

      val result: QueryResult<FetchedMessages> = if (parseResult.error != null) {
        PageRequest(0, parseResult.error.message)
      } else {
        QuerySuccess(parseResult)
      }
      callback.resume(result)
    } else {
      // For example, a 404 resumes with PageRequest(404, the response's status message).
      callback.resume(PageRequest(response.code, response.message))
    }
  }
}
