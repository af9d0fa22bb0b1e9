package theme

/**
 * userMenuTheme is a ThemeStyle, while the navigation menu has its own theme type.
 */
data class SiteTheme(
    val contentBackgroundColor: Int,
    val baseFontSize: Int,
    val topNavigationBarTheme: TopNavigationBarTheme,
    val bottomTabBarTheme: BottomTabBarTheme,
    val userMenuTheme: ThemeStyle,
    val navigationMenuTheme: NavigationMenuTheme
)
