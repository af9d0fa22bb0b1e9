/*
 * Builds a ContentStack on each call from the dependencies' coroutine scope and a
 * ContentStackCreator wrapping those same dependencies.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.content.stack.ContentStack

internal class ModalContentStackFactory(private val impl: EntryPointDependenciesImpl) :
    () -> ContentStack {
    override fun invoke(): ContentStack = ContentStack(
        impl.coroutineScope,
        ContentStackCreator(impl)
    )
}
