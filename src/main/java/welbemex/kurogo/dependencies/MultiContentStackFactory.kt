/*
 * Returns a ContentStack built from the dependencies' coroutine scope and a ContentStackCreator
 * wrapping the same dependencies, each time it is called.
 */
package welbemex.kurogo.dependencies

import welbemex.kurogo.content.stack.ContentStack

internal class MultiContentStackFactory(private val impl: EntryPointDependenciesImpl) : () -> ContentStack {
    override fun invoke(): ContentStack {
        val props = impl
        return ContentStack(
            props.coroutineScope,
            ContentStackCreator(props)
        )
    }
}
