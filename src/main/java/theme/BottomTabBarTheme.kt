package theme

/**
 * Holds only color ints; it carries no sizes or paddings.
 */
data class BottomTabBarTheme(
    val backgroundColor: Int,
    val topBorderColor: Int,
    val selectedItemColor: Int,
    val unselectedItemColor: Int,
    val badgeBackgroundColor: Int,
    val badgeTextColor: Int
)
