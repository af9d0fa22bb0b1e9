/*
 * Hands out a request handler and JavaScript post intercept helper by forwarding every call to the
 * dependencies' create method.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper

internal class MultiContentRequestHandlerFactory(private val impl: EntryPointDependenciesImpl) :
    () -> ContentRequestHandlerAndJavaScriptPostInterceptHelper {
    override fun invoke(): ContentRequestHandlerAndJavaScriptPostInterceptHelper {
        return impl.createContentRequestHandlerAndJavascriptPostInterceptInterface()
    }
}
