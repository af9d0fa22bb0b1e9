package welbemex.kurogo.content.requesthandler.renvitro.login

import app.content.ContentRequest
import app.content.JavaScriptPostInterceptHelper
import app.handler.ContentRequestHandler
import app.content.urlscheme.WebContentHttpUrlSchemeContentRequestHandler
import app.pipeline.ContentRequestResult
import app.renvitro.RenviTroCreator
import app.core.util.buildLoginUrl
import app.core.util.hasLoginParams
import app.core.util.isLoginUrl

/**
 * This content request handler load the login url into the webview using
 * [WebContentHttpUrlSchemeContentRequestHandler]
 *
 */
class InternalLoginRenviTroContentRequestHandler(
    javaScriptPostInterceptHelper: JavaScriptPostInterceptHelper
) : ContentRequestHandler {

    /**
     * Built on first use; canHandleContentRequest and handleContentRequest share this one
     * instance.
     */
    private val webContentRequestHandler by lazy {
        WebContentHttpUrlSchemeContentRequestHandler(
            javaScriptPostInterceptHelper
        )
    }

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
         // Every condition must hold: the web handler must accept the request, and the URL must be
         // absolute, a login URL and carry login params.
         return webContentRequestHandler.canHandleContentRequest(contentRequest) && contentRequest.renviTro.run {
            isAbsolute && isLoginUrl() && hasLoginParams()
        }
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        // Null when there is no referring request or it has no navigation; the value is passed to
        // buildLoginUrl as is.
        val loginParamsNav = contentRequest.referringContentRequest?.renviTro?.externalUrl
        // When create returns null, the original renviTro and request URL are kept in the copy
        // below.
        val loginUrl = RenviTroCreator.create(buildLoginUrl(null, contentRequest.renviTro, loginParamsNav))
        val newRequest = contentRequest.copy(
            renviTro = loginUrl ?: contentRequest.renviTro,
            // use original url to load in webview if it is not a login renviTro
            requestParams = contentRequest.requestParams.copy(
                requestUrl = loginUrl?.externalUrl ?: contentRequest.requestParams.requestUrl,
                /* login request after app package deeplink may by a POST, but RenviTro doesn't know it is POST type,
              use contentRequest method in such case, no need to check POST request body as we don't support it in template */
                method = contentRequest.requestParams.method,
            ),
        )
        // The rewritten request goes to the same web handler that accepted the original in
        // canHandleContentRequest.
        return webContentRequestHandler.handleContentRequest(newRequest)
    }

    companion object {
        private val TAG = InternalLoginRenviTroContentRequestHandler::class.java.simpleName.take(23)
    }
}
