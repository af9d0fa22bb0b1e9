package welbemex.kurogo.content.requesthandler.kgobridge

import android.util.Log
import i.b.j2.p
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.content.ContentRequest
import app.pipeline.ContentRequestResult
import welbemex.kurogo.content.requesthandler.ContentRequestHandler
import app.renvitro.MutableRenviTro

class PageStateChangeKgoBridgeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val pageStateChangeKgoBridgeRenviTro: p<MutableRenviTro>,
) : ContentRequestHandler {

    override fun canHandle(contentRequest: ContentRequest): Boolean {
        // All three checks must hold: a kgo request of type "page" whose path is exactly
        // "/statechange".
        val canHandle = isKgoRequest(contentRequest) &&
            type(contentRequest) == "page" &&
            path(contentRequest) == "/statechange"
        Log.d(TAG, "canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        // The URL is handed on inside a coroutine, so Finished is returned before it is delivered.
        coroutineScope.launch {
            pageStateChangeKgoBridgeRenviTro.a(contentRequest.renviTro)
        }

        return ContentRequestResult.Finished
    }

    companion object {
        private val TAG = PageStateChangeKgoBridgeContentRequestHandler::class.java.simpleName.take(23)
    }
}
