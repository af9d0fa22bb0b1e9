package theme

import android.graphics.Color

/**
 * iconStyle may be null, while both colors are always present.
 */
data class TopNavigationBarTheme(
    @JvmField val backgroundColor: Int,
    @JvmField val textColor: Int = Color.WHITE,
    @JvmField val iconStyle: String? = null
) {
    /** A dark bar takes light icons. */
    fun isDarkTheme(): Boolean = iconStyle == "dark"
}
