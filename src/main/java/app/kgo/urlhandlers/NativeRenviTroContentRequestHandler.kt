/*
 * Opens renviTro values reporting isExternal in a native app through UrlNavigator.openNativeApp.
 * The Activity is fetched through getActivity each time a request is handled rather than being
 * stored. Each failure becomes NotHandled with its own reason: a null Activity is reported before
 * any navigation is tried, and a false result from openNativeApp gives the second reason.
 */
package app.kgo.urlhandlers

import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.launch.UrlNavigator
import app.pipeline.ContentRequestResult

class NativeRenviTroContentRequestHandler(
    private val getActivity: () -> AppCompatActivity?,
) : ContentRequestHandler {
    /**
     * Claimed for any renviTro reporting isExternal.
     */
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        return (contentRequest.renviTro.isExternal)
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        val activity = this@NativeRenviTroContentRequestHandler.getActivity()
        if (activity == null) {
            val reason = "Unable to get Activity"
            return ContentRequestResult.NotHandled(contentRequest, reason = reason)
        }

        // A true result from openNativeApp counts as the request being served; the URL is not
        // tried any other way in this handler.
        return if (UrlNavigator.openNativeApp(activity, contentRequest.renviTro)) {
            ContentRequestResult.Finished.instance
        } else {
            val reason = "Unable to open native URL"
            ContentRequestResult.NotHandled(contentRequest, reason = reason)
        }
    }

    /**
     * NAME keeps 23 characters: "NativeRenviTroContentRe".
     */
    companion object {
        /**
         * Cut to 23 characters: "NativeRenviTroContentRequ".
         */
        val NAME = "NativeRenviTroContentRequestHandler".take(23)
    }
}
