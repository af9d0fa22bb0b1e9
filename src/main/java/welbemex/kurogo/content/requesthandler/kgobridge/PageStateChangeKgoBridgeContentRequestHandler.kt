/*
 * Forwards page state-change bridge requests to a shared flow. A request qualifies only when
 * isKgoRequest accepts it, its bridge name is "page" and its bridge path is "/statechange".
 * Handling emits the renviTro and returns Finished without waiting for collectors.
 */
package welbemex.kurogo.content.requesthandler.kgobridge

import android.util.Log
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.content.ContentRequest
import app.pipeline.ContentRequestResult
import app.handler.ContentRequestHandler
import app.renvitro.MutableRenviTro

class PageStateChangeKgoBridgeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val pageStateChangeKgoBridgeRenviTro: MutableSharedFlow<MutableRenviTro>,
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val canHandle = isKgoRequest(contentRequest) &&
            bridgeName(contentRequest) == "page" &&
            bridgePath(contentRequest) == "/statechange"
        Log.d(TAG, "canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        coroutineScope.launch {
            // Depending on the flow's buffer and collectors, emit may suspend, so it runs in a
            // launched coroutine and the caller never blocks.
            pageStateChangeKgoBridgeRenviTro.emit(contentRequest.renviTro)
        }

        return ContentRequestResult.Finished
    }

    companion object {
        private val TAG = PageStateChangeKgoBridgeContentRequestHandler::class.java.simpleName.take(23)
    }
}
