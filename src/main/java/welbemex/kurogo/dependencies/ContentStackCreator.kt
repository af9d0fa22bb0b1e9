package welbemex.kurogo.dependencies

import app.content.navigation.HashSwitchNavigationResolver
import app.content.navigation.StringSwitchNavigationResolver

class ContentStackCreator(
    private val dependencies: EntryPointDependenciesImpl,
) : suspend () -> Any {
    override suspend fun invoke(): Any =
        if (dependencies.versionCheckHelper.isServerVersionSupported())
            HashSwitchNavigationResolver()
        else StringSwitchNavigationResolver()
}
