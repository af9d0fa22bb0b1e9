/*
 * Describes one content load with its target, HTTP parameters, stack handling, optional bridge and
 * referring request; by default it is pushed without replacing the stack.
 */
package app.content

import app.handler.script.JavaScriptCallbackHandler
import app.renvitro.MutableRenviTro
import app.pagerefresh.HttpRequestParams

data class ContentRequest(
    val renviTro: MutableRenviTro,
    val requestParams: HttpRequestParams,
    val isAddToContentStack: Boolean = true,
    val isReplaceEntireStack: Boolean = false,
    val javaScriptWebBridge: JavaScriptCallbackHandler? = null,
    val referringContentRequest: ContentRequest? = null
)
