/*
 * Turns each non-null user menu response into the toolbar's single menu item: an icon whose
 * drawable follows the site theme's top navigation bar, and whose tap presents that user menu. The
 * theme is read from the current site config state each time a response arrives, so a theme change
 * shows only after the next user menu response.
 */
package welbemex.kurogo.content

import app.toolbar.ToolbarViewModel
import com.welbemex.imodo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import welbemex.kurogo.toolbar.usermenu.presentUserMenu
import welbemex.kurogo.toolbar.MenuItemViewModel
import welbemex.kurogo.toolbar.MenuItemViewModel.IconInfo
import welbemex.kurogo.toolbar.MenuItemViewModel.PresentationType
import app.renvitro.RenviTroCreator
import theme.SiteTheme

internal suspend fun Modo4ContentInitializer.initialize3(
    toolbarViewModel: ToolbarViewModel,
) = apiSequencer.userMenuResponses
    .filterNotNull()
    .collect { userMenu ->
        val theme: SiteTheme? = apiSequencer.siteConfigState.value
            ?.siteTheme
        val isDark: Boolean? = theme?.topNavigationBarTheme
            ?.isDarkTheme()
        // Only an explicit true picks the dark drawable; a missing config, theme or dark answer
        // falls back to the light icon.
        val icon = if (isDark == true) R.drawable.menu_user_dark
        else R.drawable.menu_user

        withContext(Dispatchers.Main) {
            // Assigning a new list replaces whatever menu items were shown before.
            toolbarViewModel.menuItems.value = listOf<MenuItemViewModel>(
                MenuItemViewModel(
                    title = userMenu.title,
                    presentationType = PresentationType.ICON,
                    iconInfo = IconInfo(
                        drawableId = icon,
                        imageUrl = RenviTroCreator.create(userMenu.iconUrl)
                            ?.externalUrl,
                    ),
                    action = { coroutineScope.launch { userMenuPresenter.presentUserMenu(userMenu) } },
                )
            )
        }
    }
