package app.handler.script

import android.content.Intent

/**
 * Allows the receiving client to provide custom callback handling for javascript callbacks.
 */
interface JavaScriptCallbackHandler {
    /**
     * Implementations decide where each payload goes. toJavaScript serves those that post it to a
     * web view.
     */
    fun handlePayload(payload: JavaScriptCallbackPayload)

    /**
     * Allows the client to open additional activities on behalf of the [WebBridgeHandler].
     *
     * This is to allow bridge handlers that are not injected with access to the
     * hosting activity to have the ability to start external activities.
     *
     * @param intent The intent to pass to [Activity.startActivityForResult]
     * @param requestCode The request identifier for this specific request.
     */
    fun startActivityForHandler(intent: Intent, handler: WebBridgeHandler, requestCode: Int)
}
