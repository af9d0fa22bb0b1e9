package welbemex.kurogo.dependencies

import welbemex.kurogo.content.web.KurogoContentJavaScriptWebBridge

class Multi2WebBridgeFactory(private val impl: EntryPointDependenciesImpl) :
    ((Any?) -> Any?) -> KurogoContentJavaScriptWebBridge {
    /**
     * Each bridge gets its own activity getter, which reads the monitor when called rather than
     * when the bridge is built.
     */
    override fun invoke(onNewJavaScriptCallbackPayload: ((Any?) -> Any?)): KurogoContentJavaScriptWebBridge {
        val props = impl
        return KurogoContentJavaScriptWebBridge(
            props.coroutineScope,
            props.pageStateChanges,
            onNewJavaScriptCallbackPayload,
            Multi2ActivityGetter(props.activityLifecycleMonitor)
        )
    }
}
