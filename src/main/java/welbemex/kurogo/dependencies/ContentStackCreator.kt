/*
 * Picks a navigation resolver on each call, using the version check held by the dependencies.
 */
package welbemex.kurogo.dependencies

import app.content.navigation.HashSwitchNavigationResolver
import app.content.navigation.NavigationResolver
import app.content.navigation.StringSwitchNavigationResolver

class ContentStackCreator(
    private val dependencies: EntryPointDependenciesImpl,
) : suspend () -> NavigationResolver {
    override suspend fun invoke(): NavigationResolver =
        if (dependencies.versionCheckHelper.isModo4())
            HashSwitchNavigationResolver()
        else StringSwitchNavigationResolver()
}
