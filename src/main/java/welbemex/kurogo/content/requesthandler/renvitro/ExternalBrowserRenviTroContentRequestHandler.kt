/*
 * Sends qualifying share links to UrlNavigator.handleNativeBrowser. canHandleContentRequest
 * accepts only renviTros that are both share and relative and that carry the
 * _renvitro_externalbrowser flag. handleContentRequest returns Finished at once while a coroutine
 * in the injected scope obtains an activity and passes it on with the renviTro.
 */
package welbemex.kurogo.content.requesthandler.renvitro

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.content.ContentRequest
import app.pipeline.ContentRequestResult
import app.handler.ContentRequestHandler
import app.launch.UrlNavigator

class ExternalBrowserRenviTroContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> AppCompatActivity,
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        // Only relative share URLs with _renvitro_externalbrowser set to exactly "1" qualify. Any
        // other value, or no value, is not handled here.
        val canHandle = renviTro.isShare &&
            renviTro.isRelative &&
            renviTro.getParam("_renvitro_externalbrowser") == "1"
        Log.d(TAG, "canHandleContentRequest: $canHandle")
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)

        coroutineScope.launch {
            // getActivity suspends, so navigation waits until an activity is supplied; if the
            // scope is cancelled first, nothing is opened.
            val activity = getActivity()
            UrlNavigator.handleNativeBrowser(activity, contentRequest.renviTro)
        }

        return ContentRequestResult.Finished
    }

    companion object {
        private val TAG = ExternalBrowserRenviTroContentRequestHandler::class.java.simpleName.take(23)
    }
}
