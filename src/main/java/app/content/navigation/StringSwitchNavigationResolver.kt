/*
 * Resolves navigationParent the same way as HashSwitchNavigationResolver: "none" is 0, "site" is
 * 1, "module" is 2, "current" is the stack's last index, and anything else is null.
 */
package app.content.navigation

import app.content.ContentRequest

internal class StringSwitchNavigationResolver : NavigationResolver {

    override fun resolveNavigationIndex(navigationParent: String, currentStack: List<ContentRequest>): Int? {
        // Fixed indices are not checked against the stack size; a stack of two still yields 2 for
        // "module".
        val navigationIndex = when (navigationParent) {
            "none" -> 0
            "site" -> 1
            "module" -> 2
            "current" -> currentStack.lastIndex
            else -> null
        }

        return navigationIndex
    }
}
