/*
 * Accepts http and https content requests whose renviTro reports a native app, rebuilds a renviTro
 * from that renviTro's nativePlugin value and passes a copy of the request to a
 * PluginRenviTroContentRequestHandler. That delegate is built from the same coroutine scope and
 * activity supplier this handler receives.
 */
package welbemex.kurogo.content.requesthandler.urlscheme

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.renvitro.RenviTroCreator
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import welbemex.kurogo.content.requesthandler.renvitro.PluginRenviTroContentRequestHandler

class PluginHttpUrlSchemeContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> AppCompatActivity
) : ContentRequestHandler {

    companion object {
        // Android log tags are limited to 23 characters
        val TAG = "PluginHttpUrlSchemeContentRequestHandler".take(23)
    }

    /**
     * Deferred so the delegate is only constructed once a request is actually handled; every later
     * call reuses the same instance.
     */
    private val renviTroHandler: Lazy<PluginRenviTroContentRequestHandler> = lazy {
        PluginRenviTroContentRequestHandler(coroutineScope, getActivity)
    }

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        var canHandleAppScheme = false
        if (canHandleUrlScheme(contentRequest, "http", "https") && contentRequest.renviTro.isNativeApp) {
            canHandleAppScheme = true
        }
        return canHandleAppScheme
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        // Re-create the kgo URL and hand the request over to the kgo URL handler
        val nativeAppTypeUrl = contentRequest.renviTro.nativePlugin
        // The !! makes a null result from RenviTroCreator.create throw a NullPointerException
        // rather than fall through to NotHandled.
        val renviTro = RenviTroCreator.create(nativeAppTypeUrl)!!
        val appUrlsRequest = contentRequest.copy(renviTro = renviTro)
        return if (renviTroHandler.value.canHandleContentRequest(appUrlsRequest)) {
            renviTroHandler.value.handleContentRequest(appUrlsRequest)
        } else {
            // Reports the unmodified original request, not the rewritten copy.
            return ContentRequestResult.NotHandled(contentRequest)
        }
    }
}
