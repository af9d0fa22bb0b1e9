/*
 * Sends absolute renviTro values to the ExternalLoginContentPresenter when CachePolicy says they
 * need login and lack a valid token. The presenter's Boolean decides the outcome: true gives
 * Finished, and false gives NotHandled with a reason saying external login content is already
 * shown, so the request is not reported as finished.
 */
package app.kgo.urlhandlers.login

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.util.CachePolicy
import welbemex.kurogo.content.requesthandler.renvitro.login.ExternalLoginContentPresenter

class ExternalLoginRenviTroContentRequestHandler(
    private val externalLoginContentPresenter: ExternalLoginContentPresenter,
) : ContentRequestHandler {
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        // The checks short-circuit from left to right: relative URLs never reach CachePolicy, and
        // hasValidToken is asked only when requiresLogin is true.
        return contentRequest.renviTro.run {
            isAbsolute && CachePolicy.requiresLogin(this) && !CachePolicy.hasValidToken(this)
        }
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        val consumed = externalLoginContentPresenter.showLoginContent(contentRequest.renviTro)
        val result = ContentRequestResult.Finished.instance
        if (consumed) {
            return result
        }

        return ContentRequestResult.NotHandled(
            contentRequest,
            reason = "External login content already being shown"
        )
    }

    /**
     * NAME is the first 23 characters, "ExternalLoginRenviTroCo".
     */
    companion object {
        /**
         * Cut to 23 characters: "ExternalLoginRenviTroCont".
         */
        val NAME = "ExternalLoginRenviTroContentRequestHandler".take(23)
    }
}
