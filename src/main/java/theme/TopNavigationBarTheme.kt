package theme

/**
 * iconStyle may be null, while both colors are always present.
 */
data class TopNavigationBarTheme(
    @JvmField val backgroundColor: Int,
    @JvmField val textColor: Int,
    @JvmField val iconStyle: String?
) {
    /** A dark bar takes light icons. */
    fun isDarkTheme(): Boolean = iconStyle == "dark"
}
