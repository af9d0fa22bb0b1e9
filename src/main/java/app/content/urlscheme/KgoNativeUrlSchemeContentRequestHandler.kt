/*
 * Claims "kgonative" requests but acts only on the "resetserver" host, calling
 * UrlNavigator.resetServer and finishing the request. All other hosts, and any request made while
 * no activity is available, come back as NotHandled.
 */
package app.content.urlscheme

import androidx.appcompat.app.AppCompatActivity
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.launch.UrlNavigator
import app.pipeline.ContentRequestResult

internal class KgoNativeUrlSchemeContentRequestHandler(
    private val getActivity: () -> AppCompatActivity?,
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val canHandle = canHandleUrlScheme(contentRequest, "kgonative")
        "canHandleContentRequest: $canHandle"
        return canHandle
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        logRequest(contentRequest)
        // The module screen's command (UrlNavigator.handleSchemeUrl): resetserver clears the app's data and
        // starts the app again.
        val activity = getActivity()
        // The activity is fetched on every call, so it can be null here even for "resetserver"; a
        // host such as "settings" is rejected whatever the activity is.
        if (contentRequest.renviTro.host != "resetserver" || activity == null) {
            return ContentRequestResult.NotHandled(contentRequest)
        }
        UrlNavigator.resetServer(activity)
        return ContentRequestResult.Finished
    }

    companion object {
        /**
         * The class name cut to 23 characters, giving "KgoNativeUrlSchemeConte".
         */
        internal val schemeName = "KgoNativeUrlSchemeContentRequestHandler".take(23)
    }
}
