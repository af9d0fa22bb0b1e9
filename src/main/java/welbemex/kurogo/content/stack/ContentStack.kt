/*
 * Keeps a stack of content requests as state folded from a queue of actions, and publishes the
 * result of each action as a state flow. Callers queue actions on the shared flow directly or
 * through the matches and updateNavigationParent entry points. One fold handles them in order, so
 * each action sees the stack left by the one before. Navigation-parent actions and valid requests
 * ask a resolver for an index, cut the stack there and push a request on top. Observers can read
 * the latest update, only the non-null updates, or the current depth.
 */
package welbemex.kurogo.content.stack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.fold
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import app.content.ContentCondition
import app.content.ContentRequest
import app.content.navigation.NavigationResolver

class ContentStack(
    coroutineScope: CoroutineScope,
    private val getNavigationParentContentStackIndexer: suspend () -> NavigationResolver,
) : ContentCondition {

    /**
     * The unbounded extra buffer keeps tryEmit from rejecting actions for lack of space once the
     * eager collector below has subscribed, so non-suspending callers can queue freely.
     */
    val actions = MutableSharedFlow<Action>(extraBufferCapacity = Int.MAX_VALUE)

    val updates = flow<ContentStackUpdate?> {
        // Folds every action into the current stack, emitting the resulting update each time
        actions
            .fold(emptyList<ContentRequest>()) { stack, action ->
                val update = when (action) {
                    is Action.PushOrReplace -> {
                        val newContentRequest = action.newContentRequest
                        val lastRequest = stack.lastOrNull()
                        when {
                            // A request for the same renviTro as the top replaces it instead of
                            // stacking a duplicate. On an empty stack this never matches.
                            newContentRequest.renviTro == lastRequest?.renviTro ->
                                stack.dropLast(1).pushOrReplaceUpdate(newContentRequest)

                            // Checked after the same-renviTro case, so a replace-entire-stack
                            // request that matches the top only swaps the top; otherwise the old
                            // entries are dropped without being listed as removed.
                            newContentRequest.isReplaceEntireStack -> emptyList<ContentRequest>().pushOrReplaceUpdate(
                                newContentRequest
                            )

                            // The renviTro's non-null action is passed as the navigation parent,
                            // and the resolver's index decides how much of the stack is cut before
                            // the push.
                            newContentRequest.renviTro.isValid -> {
                                stack.updateStackForNavigationParent(
                                    newContentRequest,
                                    newContentRequest.renviTro.action!!
                                )
                            }

                            newContentRequest.renviTro.isHttps -> TODO()
                            else -> stack.pushOrReplaceUpdate(newContentRequest)
                        }
                    }

                    is Action.UpdateNavigationParent -> {
                        // Resolved against the stack as folded so far, not the stack that existed
                        // when the action was queued.
                        val newIndex = getNavigationParentContentStackIndexer().resolveNavigationIndex(
                            action.navigationParent,
                            stack
                        )
                        // Entries from the resolved index upward are dropped, and the request
                        // captured when the action was queued goes back on top.
                        if (newIndex != null) {
                            stack.popEntries(newIndex).run {
                                ContentStackUpdate(
                                    type = ContentStackUpdate.Type.PUSH_OR_REPLACE,
                                    currentContentRequest = action.contentRequest,
                                    removedContentRequests = removed,
                                    currentStack = newStack + action.contentRequest
                                )
                            }
                        } else {
                            // Emitting null sets updates.value to null, so a later
                            // updateNavigationParent call queues nothing until a non-null update
                            // arrives; itemCount keeps its last size.
                            null
                        }
                    }

                    is Action.PopAll -> stack.popEntries(index = stack.lastIndex).run {
                        // Passing lastIndex makes popEntries remove only the top entry, e.g. [A,
                        // B, C] becomes [A, B] with B as current.
                        ContentStackUpdate(
                            type = ContentStackUpdate.Type.POP,
                            currentContentRequest = newStack.last(),
                            removedContentRequests = removed,
                            currentStack = newStack
                        )
                    }
                }
                // Emitted before the next accumulator is returned, so collectors see every update,
                // null ones included, in action order.
                emit(update)
                // A null update keeps the folded stack as it was, so the next action starts from
                // the same entries.
                update?.currentStack ?: stack
            }
    }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    val filteredUpdates = updates.filterNotNull()

    /**
     * Starts at 0 and follows the stack size of each non-null update, so matches can read it
     * synchronously.
     */
    val itemCount = filteredUpdates
        .map { update -> update.currentStack.size }
        .stateIn(coroutineScope, SharingStarted.Eagerly, 0)

    // Pops back to the first entry when more than one entry is on the stack
    override fun matches(): Boolean =
        itemCount.value
            .let { count ->
                (count > 1).also { matches ->
                    if (matches) actions.tryEmit(Action.PopAll)
                }
            }

    /**
     * Appends without removing anything, e.g. [A, B] plus C gives [A, B, C]; callers drop entries
     * first when a replace is needed.
     */
    private fun List<ContentRequest>.pushOrReplaceUpdate(newContentRequest: ContentRequest): ContentStackUpdate =
        ContentStackUpdate(
            type = ContentStackUpdate.Type.PUSH_OR_REPLACE,
            currentContentRequest = newContentRequest,
            removedContentRequests = emptyList(),
            currentStack = this + newContentRequest
        )

    /**
     * Removes the last size - index entries, and an index past the end removes nothing. E.g. size
     * 4 and index 1 take the last 3, leaving only the first entry.
     */
    private fun List<ContentRequest>.popEntries(index: Int): PopResult =
        if ((size - 1) < index) {
            PopResult(
                removed = emptyList(),
                newStack = this
            )
        } else {
            val lastIndex = size - index
            val popped = takeLast(lastIndex)
            PopResult(
                removed = popped,
                newStack = minus(popped)
            )
        }

    /**
     * Queues a navigation-parent change for the request now on top, and does nothing when the
     * latest update is null.
     */
    fun updateNavigationParent(
        newNavigationParent: String,
    ) {
        updates.value
            ?.currentContentRequest
            ?.let { contentRequest ->
                actions.tryEmit(
                    Action.UpdateNavigationParent(contentRequest, newNavigationParent)
                )
            }
    }

    private suspend fun List<ContentRequest>.updateStackForNavigationParent(
        newContentRequest: ContentRequest,
        navigationParent: String,
    ): ContentStackUpdate =
        getNavigationParentContentStackIndexer().resolveNavigationIndex(navigationParent, this)
            .let { index ->
                if (index == null) {
                    // A null index means the resolver found no position for the parent, so the
                    // request is simply pushed.
                    pushOrReplaceUpdate(newContentRequest)
                } else {
                    // Entries from the index upward are popped first and reported as removed.
                    popEntries(index).run {
                        ContentStackUpdate(
                            type = ContentStackUpdate.Type.PUSH_OR_REPLACE,
                            currentContentRequest = newContentRequest,
                            removedContentRequests = removed,
                            currentStack = newStack + newContentRequest
                        )
                    }
                }
            }

    /**
     * Pairs the popped tail with the remaining stack so that updates can report both.
     */
    private data class PopResult(
        val removed: List<ContentRequest>,
        val newStack: List<ContentRequest>
    )

    /**
     * Handled one at a time, in emission order, by the fold in updates.
     */
    sealed class Action {
        object PopAll : Action()

        data class PushOrReplace(val newContentRequest: ContentRequest) : Action()

        /**
         * contentRequest is captured when the action is queued and is pushed again after the cut.
         */
        data class UpdateNavigationParent(
            val contentRequest: ContentRequest,
            val navigationParent: String
        ) : Action()
    }
}
