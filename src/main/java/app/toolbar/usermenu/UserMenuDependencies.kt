package app.toolbar.usermenu

import app.api.models.MenuLink
import resources.ResourceProvider
import theme.ThemeStyle
import d.b.c.i_2
import kotlinx.coroutines.CoroutineScope

/**
 * getActivity suspends, so it must be called from a coroutine.
 */
class UserMenuDependencies(
    val coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    val getActivity: suspend () -> i_2,
    val onClickMenuLink: (MenuLink) -> Unit,
    val getUserMenuTheme: () -> ThemeStyle,
)
