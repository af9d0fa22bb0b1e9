/*
 * Sends JavaScript callback payloads from bridge handlers into the web view's view model by
 * posting each one to its toolbarState, so whatever observes that state receives the payload. The
 * handler does nothing else with the payload and keeps no state of its own.
 */
package app.modal

import android.content.Intent
import app.handler.script.JavaScriptCallbackHandler
import app.handler.script.JavaScriptCallbackPayload
import app.handler.script.WebBridgeHandler
import welbemex.kurogo.content.viewmodel.WebViewViewModel

/**
 * A [JavaScriptCallbackHandler] that forwards callback payloads to a [WebViewViewModel].
 */
class WebViewJavaScriptCallbackHandler(val viewModel: WebViewViewModel) : JavaScriptCallbackHandler {
    override fun handlePayload(payload: JavaScriptCallbackPayload) {
        viewModel.toolbarState.postValue(payload)
    }

    override fun startActivityForHandler(intent: Intent, handler: WebBridgeHandler, requestCode: Int) {
        TODO(
            "See ModuleActivity.startActivityForHandler(). We need to register this" +
                    "WebBridgeHandler with the KurogoContentActivity so that it can be called" +
                    "when the result comes back."
        )
    }
}
