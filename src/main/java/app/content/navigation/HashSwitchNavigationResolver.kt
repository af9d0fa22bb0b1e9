/*
 * Maps a navigationParent keyword to a stack index: 0, 1 and 2 for "none", "site" and "module",
 * and null for unknown keywords.
 */
package app.content.navigation

import app.content.ContentRequest

internal class HashSwitchNavigationResolver : NavigationResolver {

    override fun resolveNavigationIndex(navigationParent: String, currentStack: List<ContentRequest>): Int? {
        // Only "current" reads the stack; on an empty stack lastIndex gives -1.
        val index = when (navigationParent) {
            "none" -> 0
            "site" -> 1
            "module" -> 2
            "current" -> currentStack.lastIndex
            else -> null
        }

        return index
    }
}
