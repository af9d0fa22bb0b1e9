package theme

/**
 * iconStyle may be null, while both colors are always present.
 */
data class TopNavigationBarTheme(
    val backgroundColor: Int,
    val textColor: Int,
    val iconStyle: String?
)
