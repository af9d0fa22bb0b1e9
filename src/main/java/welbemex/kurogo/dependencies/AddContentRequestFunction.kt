/*
 * Adapts Multi to a plain (Int, ContentRequest) function, passing the ordinal and request
 * unchanged to its pipeline.
 */
package welbemex.kurogo.dependencies

import app.content.ContentRequest
import welbemex.kurogo.content.Multi

internal class AddContentRequestFunction(private val multi: Multi) : (Int, ContentRequest) -> Unit {
    override fun invoke(ordinal: Int, contentRequest: ContentRequest) {
        multi.addContentRequestToPipeline(ordinal, contentRequest)
    }
}
