/*
 * Reads the user menu theme from the current plugin result's site theme on each call, returning
 * null if any step of that chain is null.
 */
package welbemex.kurogo.dependencies

import theme.ThemeStyle

class UserMenuPresenterThemeProvider(private val impl: EntryPointDependenciesImpl) :
    () -> ThemeStyle? {
    override fun invoke(): ThemeStyle? {
        return impl.apiSequencer.pluginResultService.value?.siteTheme?.userMenuTheme
    }
}
