/*
 * Holds the six color ints that paint a bottom tab bar and its badges.
 */
package theme

data class BottomTabBarTheme(
    @JvmField val backgroundColor: Int,
    @JvmField val topBorderColor: Int,
    @JvmField val selectedItemColor: Int,
    @JvmField val unselectedItemColor: Int,
    @JvmField val badgeBackgroundColor: Int,
    @JvmField val badgeTextColor: Int
)
