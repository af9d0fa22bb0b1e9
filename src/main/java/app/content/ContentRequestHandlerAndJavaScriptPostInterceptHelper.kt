/*
 * Bundles a content request handler with its POST intercept helper as one value.
 */
package app.content

import app.handler.ContentRequestHandler

data class ContentRequestHandlerAndJavaScriptPostInterceptHelper(
    val contentRequestHandler: ContentRequestHandler,
    val javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper,
)
