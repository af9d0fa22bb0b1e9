/*
 * Catches login return URLs: a request is claimed when its renviTro is absolute and its
 * originalUrl begins with LoginUrls.LOGIN_RETURN_URL. Handling turns the URL's query map, together
 * with the referring request's renviTro if there is one, into LoginParams. It passes them to the
 * LoginParamsHandler and then reports Finished.
 */
package app.kgo.urlhandlers.login

import j.a.app.LoginUrls
import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.login.handler.LoginParams
import app.login.handler.LoginParamsHandler
import app.pipeline.ContentRequestResult
import welbemex.kurogo.toQueryMap

class AppPackageSchemeLoginRenviTroContentRequestHandler(
    private val loginParamsHandler: LoginParamsHandler,
) : ContentRequestHandler {

    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        // Needs an absolute URL whose scheme starts with LoginUrls.LOGIN_RETURN_URL; a null
        // scheme fails through the == true check.
        return (renviTro.run { isAbsolute && originalUrl?.startsWith(LoginUrls.LOGIN_RETURN_URL) == true })
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        val renviTro = contentRequest.renviTro
        // referringContentRequest may be null, in which case LoginParams.parse receives null for
        // the referring renviTro.
        val referringRenviTro = contentRequest.referringContentRequest?.renviTro
        loginParamsHandler.handle(LoginParams.parse(renviTro.toQueryMap(), referringRenviTro))
        return ContentRequestResult.Finished.instance
    }

    /**
     * NAME is the first 23 characters, "AppPackageSchemeLoginRe".
     */
    companion object {
        val NAME = "AppPackageSchemeLoginRenviTroContentRequestHandler".take(23)
    }
}
