package app.content.navigation

import app.content.ContentRequest

/**
 * Takes in a navigationParent value and resolves it to an index in the current stack.
 */
interface NavigationResolver {

    /**
     * Returns null when navigationParent maps to no stack index.
     */
    fun resolveNavigationIndex(navigationParent: String, currentStack: List<ContentRequest>): Int?
}
