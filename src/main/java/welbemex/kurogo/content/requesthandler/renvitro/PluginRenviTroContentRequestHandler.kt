/*
 * Opens a plugin activity for content requests whose renviTro the PluginRegistry resolves to a
 * PluginInfo. The check resolves the renviTro once, and handling resolves it again. Handling then
 * starts a coroutine that waits for an activity, builds the launch intent and starts it, while the
 * handler reports the request finished at once.
 */
package welbemex.kurogo.content.requesthandler.renvitro

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import kgo.url.PluginInfo
import j.a.app.PluginRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PluginRenviTroContentRequestHandler(
    private val coroutineScope: CoroutineScope,
    private val getActivity: suspend () -> AppCompatActivity,
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return PluginRegistry.resolveRequest(contentRequest.renviTro) is PluginInfo
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        // The force unwrap throws if resolution no longer yields a PluginInfo, so this must follow
        // a true canHandleContentRequest.
        val pluginInfo = (PluginRegistry.resolveRequest(contentRequest.renviTro) as? PluginInfo)!!
        coroutineScope.launch {
            val activity = getActivity()
            val intent = Intent(activity, pluginInfo.activityClass).apply {
                pluginInfo.extras?.let { putExtras(it) }
                /* add extra to store original kgoUri */
                putExtra("originalRenviTro", contentRequest.renviTro.originalUrl)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivityForResult(intent, 45)
        }
        // Returned before the coroutine has started the activity, so a finished result does not
        // mean the plugin screen is open.
        return ContentRequestResult.Finished
    }

    companion object {
        private val TAG = PluginRenviTroContentRequestHandler::class.java.simpleName.take(23)
    }
}
