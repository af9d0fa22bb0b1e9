/*
 * Callable that passes a position and content request straight to
 * Multi.addContentRequestToPipeline and returns its result unchanged.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequest
import welbemex.kurogo.content.Multi

class UserMenuClickHandlerAddToPipelineReference(private val multi: Multi) {
    operator fun invoke(
        position: Int,
        contentRequest: ContentRequest
    ) = multi.addContentRequestToPipeline(
        position,
        contentRequest
    )
}
