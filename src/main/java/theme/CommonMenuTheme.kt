/*
 * Builds the menu theme from app resources and, optionally, a JSON style node. createDefault reads
 * colors and dimensions through ResourceProvider. fromJson first builds that default, then
 * replaces the heading top padding and six colors with values parsed from JSON keys, passing each
 * default value along. Text sizes and link container paddings come only from resources and
 * baseFontSize, never from JSON.
 */
package theme

import android.util.TypedValue
import com.fasterxml.jackson.databind.JsonNode
import com.welbemex.imodo.R
import welbemex.kurogo.R.style
import resources.ResourceProvider

/**
 * Colors are packed color ints, text sizes are pixels already scaled for the display, and paddings
 * are whole numbers in top, end, bottom, start order.
 */
data class CommonMenuTheme(
    val headingPadding: Padding,
    val headingTextColor: Int,
    val headingBackgroundColor: Int,
    val linkBackgroundColor: Int,
    val linkColor: Int,
    val linkSelectedColor: Int,
    val linkSecondaryColor: Int,
    val linkTextSize: Float,
    val linkSecondaryTextSize: Float,
    val linkContainerPaddingIfIconVisible: Padding,
    val linkContainerPaddingIfIconNotVisible: Padding
) {
    companion object {
        /**
         * baseFontSize is in sp: link text uses it whole and secondary text takes three quarters
         * of it. So 16 gives 16 sp and 12 sp, which a display with a scaled density of 2 turns
         * into 32 and 24 pixels.
         */
        fun createDefault(resourceProvider: ResourceProvider, baseFontSize: Int): CommonMenuTheme {
            // getDimension gives pixels as a Float, and truncating it to Int (17.5 becomes 17)
            // fits the Int padding constructor.
            val defaultLeftPadding = resourceProvider.getDimension(R.dimen.navListItemTextHorizontalPadding).toInt()

            // Heading padding takes a fixed top of 36, with the horizontal padding dimension on
            // the other three sides. Both link container paddings use halfStandard on top, end and
            // bottom and differ only in start: halfStandard when an icon is shown,
            // navListItemTextHorizontalPadding when it is not.
            return CommonMenuTheme(
                headingPadding = Padding(36, defaultLeftPadding, defaultLeftPadding, defaultLeftPadding),
                headingTextColor = resourceProvider.getColor(R.color.defaultNavmenuTextColor),
                headingBackgroundColor = resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor),
                linkBackgroundColor = resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor),
                linkColor = resourceProvider.getColor(R.color.defaultNavmenuLinkColor),
                linkSelectedColor = resourceProvider.getColor(R.color.defaultNavmenuLinkSelectedColor),
                linkSecondaryColor = resourceProvider.getColor(R.color.defaultNavmenuSecondaryTextColor),
                linkTextSize = resourceProvider.toPixels(
                    TypedValue.COMPLEX_UNIT_SP,
                    baseFontSize.toFloat()
                ),
                linkSecondaryTextSize = resourceProvider.toPixels(
                    TypedValue.COMPLEX_UNIT_SP,
                    0.75F * baseFontSize.toFloat()
                ),
                linkContainerPaddingIfIconVisible = Padding(
                    resourceProvider.getDimension(R.dimen.halfStandard),
                    resourceProvider.getDimension(R.dimen.halfStandard),
                    resourceProvider.getDimension(R.dimen.halfStandard),
                    resourceProvider.getDimension(R.dimen.halfStandard)
                ),
                linkContainerPaddingIfIconNotVisible = Padding(
                    resourceProvider.getDimension(R.dimen.halfStandard),
                    resourceProvider.getDimension(R.dimen.halfStandard),
                    resourceProvider.getDimension(R.dimen.halfStandard),
                    resourceProvider.getDimension(R.dimen.navListItemTextHorizontalPadding)
                )
            )
        }

        /**
         * Only standard_padding changes the heading padding, and only its top; end, bottom and
         * start keep the defaults, passed again in the constructor's order. Each parse call gets
         * the JSON field, which Jackson's get returns as null when the key is absent, together
         * with the matching default value.
         */
        fun fromJson(resourceProvider: ResourceProvider, jsonNode: JsonNode, baseFontSize: Int): CommonMenuTheme =
            createDefault(resourceProvider, baseFontSize).let { default ->
                CommonMenuTheme(
                    headingPadding = Padding(
                        style.parseSize(jsonNode["standard_padding"], default.headingPadding.top, baseFontSize),
                        default.headingPadding.end,
                        default.headingPadding.bottom,
                        default.headingPadding.start
                    ),
                    headingTextColor = style.parseColor(jsonNode["navmenu_text_color"], default.headingTextColor),
                    headingBackgroundColor = style.parseColor(jsonNode["navmenu_background_color"], default.headingBackgroundColor),
                    linkBackgroundColor = style.parseColor(jsonNode["navmenu_list_background_color"], default.linkBackgroundColor),
                    linkColor = style.parseColor(jsonNode["navmenu_link_color"], default.linkColor),
                    linkSelectedColor = style.parseColor(jsonNode["navmenu_link_selected_color"], default.linkSelectedColor),
                    linkSecondaryColor = style.parseColor(jsonNode["navmenu_secondary_text_color"], default.linkSecondaryColor),
                    linkTextSize = resourceProvider.toPixels(
                        TypedValue.COMPLEX_UNIT_SP,
                        baseFontSize.toFloat()
                    ),
                    linkSecondaryTextSize = resourceProvider.toPixels(
                        TypedValue.COMPLEX_UNIT_SP,
                        0.75F * baseFontSize.toFloat()
                    ),
                    linkContainerPaddingIfIconVisible = default.linkContainerPaddingIfIconVisible,
                    linkContainerPaddingIfIconNotVisible = default.linkContainerPaddingIfIconNotVisible
                )
            }
    }
}
