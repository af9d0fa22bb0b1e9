/*
 * Passes requests that isKgoRequest accepts and that carry a javaScriptWebBridge to a
 * WebBridgeHandler, without blocking the caller. handleContentRequest returns Finished at once. A
 * coroutine in the injected scope then waits for an activity from getActivity, builds the handler
 * from the request's renviTro, that activity and the bridge, and runs it.
 */
package welbemex.kurogo.content.requesthandler.kgobridge

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.content.ContentRequest
import app.pipeline.ContentRequestResult
import app.handler.ContentRequestHandler
import app.handler.script.WebBridgeHandler

class JavaScriptKgoBridgeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> AppCompatActivity,
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        // Both checks must pass; the null check here is what lets handleContentRequest use the
        // bridge with !!.
        val canHandle = isKgoRequest(contentRequest) && contentRequest.javaScriptWebBridge != null
        Log.d(TAG, "canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        coroutineScope.launch {
            val activity = getActivity()
            val webBridgeHandler = WebBridgeHandler.create(
                contentRequest.renviTro,
                activity,
                contentRequest.javaScriptWebBridge!!,
            )
            // handle always runs on the main dispatcher, whatever dispatcher the injected scope
            // uses.
            withContext(Dispatchers.Main) {
                webBridgeHandler.handle()
            }
        }

        return ContentRequestResult.Finished
    }

    companion object {
        /**
         * Tags are capped at 23 characters, the length limit older Android versions put on log
         * tags.
         */
        private val TAG = JavaScriptKgoBridgeContentRequestHandler::class.java.simpleName.take(23)
    }
}
