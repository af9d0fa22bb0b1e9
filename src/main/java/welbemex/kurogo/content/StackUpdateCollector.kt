/*
 * Resends each stack update's current content request to the intake, with isAddToContentStack
 * false so it is not pushed onto the stack again.
 */
package welbemex.kurogo.content

import app.pipeline.ContentRequestIntake
import kotlinx.coroutines.flow.FlowCollector
import welbemex.kurogo.content.stack.ContentStackUpdate

class StackUpdateCollector(
    private val multi: Multi,
    private val intake: ContentRequestIntake,
) : FlowCollector<ContentStackUpdate> {
    override suspend fun emit(value: ContentStackUpdate) {
        intake.handleContentRequest(value.currentContentRequest.copy(isAddToContentStack = false))
    }
}
