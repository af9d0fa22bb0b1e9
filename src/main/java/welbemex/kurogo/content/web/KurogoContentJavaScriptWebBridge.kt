/*
 * Bridges web-page script callbacks to the host. Payloads pass straight to a supplied callback.
 * Activity launches start the activity, wait for the first non-null result with the same request
 * code, and give its result code and data to the handler.
 */
package welbemex.kurogo.content.web

import android.content.Intent
import app.activityresult.ActivityResult
import app.handler.script.JavaScriptCallbackHandler
import app.handler.script.JavaScriptCallbackPayload
import app.handler.script.WebBridgeHandler
import androidx.appcompat.app.AppCompatActivity
import app.launch.UrlNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class KurogoContentJavaScriptWebBridge(
    private val coroutineScope: CoroutineScope,
    private val activityResult: Flow<ActivityResult?>,
    private val onNewJavaScriptCallbackPayload: (payload: JavaScriptCallbackPayload) -> Unit,
    private val getActivity: suspend () -> AppCompatActivity,
): JavaScriptCallbackHandler {
    /**
     * Each payload is forwarded as is, with no filtering.
     */
    override fun handlePayload(payload: JavaScriptCallbackPayload) {
        onNewJavaScriptCallbackPayload(payload)
    }

    override fun startActivityForHandler(intent: Intent, handler: WebBridgeHandler, requestCode: Int) {
        // Returns at once, because the launch and the wait run in coroutineScope; cancelling that
        // scope drops a pending result.
        coroutineScope.launch {
            // getActivity may suspend, so the activity is only obtained once the coroutine runs.
            getActivity().let { activity ->
                UrlNavigator.startActivityWithFlags(activity, intent, requestCode)
                // The matching result is awaited even when there is no handler to receive it.
                ActivityResultFilter(
                    upstream = activityResult.filterNotNull(),
                    requestCode = requestCode,
                ).first().let { result ->
                    handler.onActivityResult(result.resultCode, result.data)
                }
            }
        }
    }
}
