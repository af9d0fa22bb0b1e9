/*
 * Answers login renviTro requests by handing them to a composite of four login handlers, covering
 * app package scheme, cached token, in-webview and external login. Only absolute renviTros pass
 * the check here, and after that both checking and handling go through the same composite
 * instance.
 */
package welbemex.kurogo.content.requesthandler.renvitro.login

import app.content.ContentRequest
import app.content.JavaScriptPostInterceptHelper
import app.handler.CompositeContentRequestHandler
import app.handler.ContentRequestHandler
import app.kgo.urlhandlers.login.AppPackageSchemeLoginRenviTroContentRequestHandler
import app.kgo.urlhandlers.login.CachedTokenLoginRenviTroContentRequestHandler
import app.kgo.urlhandlers.login.ExternalLoginRenviTroContentRequestHandler
import app.login.handler.LoginParamsHandler

/**
 * This content request handler handle login url and
 * delegage handling to the below request handlers for different login urls
 * - [AppPackageSchemeLoginRenviTroContentRequestHandler]
 * - [CachedTokenLoginRenviTroContentRequestHandler]
 * - [InternalLoginRenviTroContentRequestHandler]
 * - [ExternalLoginRenviTroContentRequestHandler]
 */
class LoginRenviTroContentRequestHandler(
    javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper,
    loginParamsHandler: LoginParamsHandler,
    externalLoginContentPresenter: ExternalLoginContentPresenter
) : ContentRequestHandler {

    /**
     * Lazy, so the four handlers and their dependencies are only built on the first check or
     * handling call and are then reused for every later request.
     */
    private val innerContentRequestHandler: ContentRequestHandler by lazy {
        CompositeContentRequestHandler(
            listOf(
                AppPackageSchemeLoginRenviTroContentRequestHandler(loginParamsHandler),
                CachedTokenLoginRenviTroContentRequestHandler(),
                InternalLoginRenviTroContentRequestHandler(javaScriptPostInterceptHelper),
                ExternalLoginRenviTroContentRequestHandler(externalLoginContentPresenter)
            )
        )
    }

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        // Relative renviTros are rejected here before any inner handler is consulted.
        return contentRequest.renviTro.isAbsolute && innerContentRequestHandler.canHandleContentRequest(contentRequest)
    }

    /**
     * Does not repeat the absolute check, so callers are expected to call canHandleContentRequest
     * first.
     */
    override fun handleContentRequest(contentRequest: ContentRequest) = innerContentRequestHandler.handleContentRequest(contentRequest)
}
