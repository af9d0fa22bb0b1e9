/*
 * Records one stack change: its kind, the request now current, the requests removed, and the
 * resulting stack.
 */
package welbemex.kurogo.content.stack

import app.content.ContentRequest

data class ContentStackUpdate(
    val type: Type,
    val currentContentRequest: ContentRequest,
    val removedContentRequests: Collection<ContentRequest>,
    val currentStack: List<ContentRequest>,
) {

    enum class Type {
        PUSH_OR_REPLACE,
        POP,
    }
}
