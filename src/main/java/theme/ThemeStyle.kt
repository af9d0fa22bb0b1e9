package theme

import android.graphics.drawable.Drawable

/**
 * The user menu's theme: its background and list padding, then the menu colours, sizes and
 * paddings of CommonMenuTheme.
 */
data class ThemeStyle(
    @JvmField val background: Drawable?,
    @JvmField val padding: Padding,
    @JvmField val headingPadding: Padding,
    @JvmField val headingTextColor: Int,
    @JvmField val headingBackgroundColor: Int,
    @JvmField val linkBackgroundColor: Int,
    @JvmField val linkColor: Int,
    @JvmField val linkSelectedColor: Int,
    @JvmField val linkSecondaryColor: Int,
    @JvmField val linkTextSize: Float,
    @JvmField val linkSecondaryTextSize: Float,
    @JvmField val linkContainerPaddingIfIconVisible: Padding,
    @JvmField val linkContainerPaddingIfIconNotVisible: Padding,
)
