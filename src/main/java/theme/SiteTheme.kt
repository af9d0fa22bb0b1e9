/*
 * Groups a site's content background color and base font size with the theme of each navigation
 * area.
 */
package theme

data class SiteTheme(
    @JvmField val contentBackgroundColor: Int,
    @JvmField val baseFontSize: Int,
    @JvmField val topNavigationBarTheme: TopNavigationBarTheme,
    @JvmField val bottomTabBarTheme: BottomTabBarTheme,
    @JvmField val userMenuTheme: ThemeStyle,
    @JvmField val navigationMenuTheme: NavigationMenuTheme
)
