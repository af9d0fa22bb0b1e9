/*
 * Never claims a request: canHandleContentRequest returns false in every case. Before that, it
 * passes any absolute renviTro to CachePolicy.invalidateToken, so merely asking this handler has a
 * side effect.
 */
package app.kgo.urlhandlers.login

import app.content.ContentRequest
import app.handler.ContentRequestHandler
import app.pipeline.ContentRequestResult
import app.util.CachePolicy

class CachedTokenLoginRenviTroContentRequestHandler : ContentRequestHandler {
    override fun canHandleContentRequest(contentRequest: ContentRequest): Boolean {
        val renviTro = contentRequest.renviTro
        if (renviTro.run { isAbsolute }) {
            CachePolicy.invalidateToken(renviTro)
        }
        return false
    }

    override fun handleContentRequest(contentRequest: ContentRequest): ContentRequestResult {
        TODO("See KGONavigationManager.handleTokenLogin for legacy implementation")
    }

    /**
     * NAME keeps 23 characters: "CachedTokenLoginRenviTr".
     */
    companion object {
        /**
         * Cut to 23 characters: "CachedTokenLoginRenviTroC".
         */
        val NAME = "CachedTokenLoginRenviTroContentRequestHandler".take(23)
    }
}
