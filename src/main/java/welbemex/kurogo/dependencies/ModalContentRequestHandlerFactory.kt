/*
 * Supplies a request handler and JavaScript post intercept helper by delegating each call to the
 * entry point dependencies' create method, so callers depend on a function rather than the whole
 * dependencies object.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequestHandlerAndJavaScriptPostInterceptHelper

internal class ModalContentRequestHandlerFactory(private val impl: EntryPointDependenciesImpl) :
    () -> ContentRequestHandlerAndJavaScriptPostInterceptHelper {
    override fun invoke(): ContentRequestHandlerAndJavaScriptPostInterceptHelper {
        return impl.createContentRequestHandlerAndJavascriptPostInterceptInterface()
    }
}
