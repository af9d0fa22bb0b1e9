/*
 * Groups what the user menu needs: a coroutine scope, a resource provider, a suspending activity
 * getter, a link click handler and a theme supplier that may return null.
 */
package app.toolbar.usermenu

import app.api.models.MenuLink
import resources.ResourceProvider
import theme.ThemeStyle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope

class UserMenuDependencies(
    val coroutineScope: CoroutineScope,
    val resourceProvider: ResourceProvider,
    val getActivity: suspend () -> AppCompatActivity,
    val onClickMenuLink: (MenuLink) -> Unit,
    val getUserMenuTheme: () -> ThemeStyle?,
)
