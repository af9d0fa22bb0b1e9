/*
 * Creates the JavaScript callback handler for content pages, giving each bridge the shared
 * coroutine scope, the page state changes, the caller's payload callback and an activity getter.
 */
package welbemex.kurogo.dependencies

import app.handler.script.JavaScriptCallbackHandler
import app.handler.script.JavaScriptCallbackPayload

import welbemex.kurogo.content.web.KurogoContentJavaScriptWebBridge

class Multi2WebBridgeFactory(private val impl: EntryPointDependenciesImpl) :
    ((JavaScriptCallbackPayload) -> Unit) -> JavaScriptCallbackHandler {
    override fun invoke(onNewJavaScriptCallbackPayload: (JavaScriptCallbackPayload) -> Unit): JavaScriptCallbackHandler {
        val props = impl
        return KurogoContentJavaScriptWebBridge(
            props.coroutineScope,
            props.pageStateChanges,
            onNewJavaScriptCallbackPayload,
            Multi2ActivityGetter(props.activityLifecycleMonitor)
        )
    }
}
