package welbemex.kurogo.content.requesthandler.kgobridge

import android.util.Log
import d.b.c.i_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.content.ContentRequest
import app.pipeline.ContentRequestResult
import welbemex.kurogo.content.requesthandler.ContentRequestHandler
import app.handler.script.WebBridgeHandler

class JavaScriptKgoBridgeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> i_2,
) : ContentRequestHandler {

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        // The bridge is read later with !!, so this null check is what stops that assertion from
        // throwing.
        val canHandle = isKgoRequest(contentRequest) && contentRequest.javaScriptWebBridge != null
        Log.d(TAG, "canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        // Finished is returned without waiting. The handler is built on the scope's dispatcher,
        // and only handle() is moved to the main thread.
        coroutineScope.launch {
            val activity = getActivity()
            val webBridgeHandler = WebBridgeHandler.create(
                renviTro = contentRequest.renviTro,
                activity = activity,
                javaScriptWebBridge = contentRequest.javaScriptWebBridge!!,
            )
            withContext(Dispatchers.Main) {
                webBridgeHandler.handle()
            }
        }

        return ContentRequestResult.Finished
    }

    companion object {
        /**
         * Older Android versions cap log tags at 23 characters.
         */
        private val TAG = JavaScriptKgoBridgeContentRequestHandler::class.java.simpleName.take(23)
    }
}
