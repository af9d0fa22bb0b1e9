/*
 * Turns siteconfig JSON into a SiteConfigApiResponse that holds a SiteTheme plus navigation data.
 * After the command is checked, the "response" object is read. If it has a "theme" object, each
 * theme part is read from that object, with app resource colours as fallbacks. Otherwise the whole
 * theme is built from resource defaults and a base font size of 16. Both branches build the same
 * four parts: the top navigation bar, the bottom tab bar, the user menu style and the navigation
 * menu theme. The last two take their heading and link values from a CommonMenuTheme, and all
 * colours and drawables come from the sequencer's resourceProvider at parse time.
 */
package welbemex.kurogo.api.updated

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

import com.welbemex.imodo.R

import app.api.models.SiteConfigApiResponse

import theme.BottomTabBarTheme
import theme.CommonMenuTheme
import theme.NavigationMenuTheme
import theme.Padding
import theme.SiteTheme
import theme.ThemeStyle
import theme.TopNavigationBarTheme

import welbemex.kurogo.getBoolean
import welbemex.kurogo.getString
import welbemex.kurogo.parseJson

/**
 * The sequencer is used only for its resourceProvider, which is read again on each invoke.
 */
class SiteConfigResponseParser(private val sequencer: ApiSequencer) :
    (String) -> SiteConfigApiResponse {
    override fun invoke(data: String): SiteConfigApiResponse {
        val resourceProvider = sequencer.resourceProvider

        val root = data.parseJson()
        root.checkCommand("siteconfig")

        // This local shadows the raw input string, so every later lookup works on the "response"
        // object and not on the JSON root.
        val data = root.get("response")
        // A missing "theme" key skips this block and falls through to the run block below. A theme
        // that is present but sparse goes through this branch and relies on per-key defaults
        // instead.
        val theme = data.get("theme")?.let {
            val defaultBaseSize = 16
            // With no base_font_size, the size is 16. The same value is passed to both
            // CommonMenuTheme.fromJson calls below.
            val baseFontSize = it.getIntOrDefault("base_font_size", defaultBaseSize)

            val defaultBodyBackground = resourceProvider.getColor(R.color.bodyBackground)
            val contentBackgroundColor =
                it.findValue("body_background_color").toColorOrDefault(defaultBodyBackground)

            val defaultNavbarBackgroundColor =
                resourceProvider.getColor(R.color.defaultNavbarBackgroundColor)
            // Only the background colour gets an explicit resource default. textColor is read
            // without one, and iconStyle is kept as a plain string.
            val navbarTopNavigationBarTheme = TopNavigationBarTheme(
                backgroundColor = it.getColorFromKeys(
                    "navbar_background_color",
                    defaultValue = defaultNavbarBackgroundColor
                ),
                textColor = it.getColorFromKeys("navbar_text_color"),
                iconStyle = it.getString("navbar_icon_style"),
            )


            val defaultTabBarBackgroundColor =
                resourceProvider.getColor(R.color.defaultTabBarBackgroundColor)
            val defaultTabBarTopBorderColor =
                resourceProvider.getColor(R.color.defaultTabBarTopBorderColor)
            val defaultTabBarSelectedItemColor =
                resourceProvider.getColor(R.color.defaultTabBarSelectedItemColor)
            val defaultTabBarUnselectedItemColor =
                resourceProvider.getColor(R.color.defaultTabBarUnselectedItemColor)
            val defaultTabBarBadgeBackgroundColor =
                resourceProvider.getColor(R.color.defaultTabBarBadgeBackgroundColor)
            val defaultTabBarBadgeTextColor =
                resourceProvider.getColor(R.color.defaultTabBarBadgeTextColor)
            // The first four colours are each looked up from a tab_bar_* key and a general theme
            // key, such as nonfocal_background_color for the background. The two badge colours
            // have a single key. Every colour has a resource colour as its default.
            val tabBarTheme = BottomTabBarTheme(
                backgroundColor = it.getColorFromKeys(
                    "tab_bar_background_color",
                    "nonfocal_background_color",
                    defaultValue = defaultTabBarBackgroundColor
                ),
                topBorderColor = it.getColorFromKeys(
                    "tab_bar_border_color",
                    "focal_border_color",
                    defaultValue = defaultTabBarTopBorderColor,
                ),
                selectedItemColor = it.getColorFromKeys(
                    "tab_bar_item_selected_color",
                    "focal_link_color",
                    defaultValue = defaultTabBarSelectedItemColor
                ),
                unselectedItemColor = it.getColorFromKeys(
                    "tab_bar_item_color",
                    "tertiary_text_color",
                    defaultValue = defaultTabBarUnselectedItemColor,
                ),
                badgeBackgroundColor = it.getColorFromKeys(
                    "tab_bar_badge_background_color",
                    defaultValue = defaultTabBarBadgeBackgroundColor
                ),
                badgeTextColor = it.getColorFromKeys(
                    "tab_bar_badge_text_color",
                    defaultValue = defaultTabBarBadgeTextColor
                ),
            )

            // Builds the menu theme for the user menu. fromJson is called again below with the
            // same arguments for the navigation menu, so the two menus get separate objects built
            // the same way.
            val commonMenuTheme = CommonMenuTheme.fromJson(resourceProvider, it, baseFontSize)

            val defaultNavmenuBackgroundColor =
                resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor)

            // This colour only tints the user menu drawable; the navigation menu theme never uses
            // it.
            val navmenuBackgroundColor = it.getColorOrDefault(
                "navmenu_list_background_color",
                defaultNavmenuBackgroundColor
            )

            val rl = resourceProvider.resources
            // MULTIPLY multiplies each drawable pixel's channels by the colour's channels. For
            // example, white pixels take exactly the navmenu colour, and black pixels stay black.
            val background = rl.getDrawable(R.drawable.bg_usermenu).apply {
                setColorFilter(PorterDuffColorFilter(navmenuBackgroundColor, PorterDuff.Mode.MULTIPLY))
            }
            // The integer resource sets the start and end padding, while top and bottom are fixed
            // at 4.
            val menuPadding = rl.getInteger(R.integer.menuPadding)
            // ThemeStyle adds only the tinted background and the padding. Every heading and link
            // field is copied unchanged from commonMenuTheme.
            val userThemeStyle = ThemeStyle(
                background,
                padding = Padding(
                    start = menuPadding,
                    top = 4,
                    end = menuPadding,
                    bottom = 4
                ),
                headingPadding = commonMenuTheme.headingPadding,
                headingTextColor = commonMenuTheme.headingTextColor,
                headingBackgroundColor = commonMenuTheme.headingBackgroundColor,
                linkBackgroundColor = commonMenuTheme.linkBackgroundColor,
                linkColor = commonMenuTheme.linkColor,
                linkSelectedColor = commonMenuTheme.linkSelectedColor,
                linkSecondaryColor = commonMenuTheme.linkSecondaryColor,
                linkTextSize = commonMenuTheme.linkTextSize,
                linkSecondaryTextSize = commonMenuTheme.linkSecondaryTextSize,
                linkContainerPaddingIfIconVisible = commonMenuTheme.linkContainerPaddingIfIconVisible,
                linkContainerPaddingIfIconNotVisible = commonMenuTheme.linkContainerPaddingIfIconNotVisible,
            )

            val navigationMenuCommonTheme =
                CommonMenuTheme.fromJson(resourceProvider, it, baseFontSize)
            // Carries the same heading and link fields as the user menu, but has no background or
            // padding.
            val navMenuTheme = NavigationMenuTheme(
                headingPadding = navigationMenuCommonTheme.headingPadding,
                headingTextColor = navigationMenuCommonTheme.headingTextColor,
                headingBackgroundColor = navigationMenuCommonTheme.headingBackgroundColor,
                linkBackgroundColor = navigationMenuCommonTheme.linkBackgroundColor,
                linkColor = navigationMenuCommonTheme.linkColor,
                linkSelectedColor = navigationMenuCommonTheme.linkSelectedColor,
                linkSecondaryColor = navigationMenuCommonTheme.linkSecondaryColor,
                linkTextSize = navigationMenuCommonTheme.linkTextSize,
                linkSecondaryTextSize = navigationMenuCommonTheme.linkSecondaryTextSize,
                linkContainerPaddingIfIconVisible = navigationMenuCommonTheme.linkContainerPaddingIfIconVisible,
                linkContainerPaddingIfIconNotVisible = navigationMenuCommonTheme.linkContainerPaddingIfIconNotVisible,
            )

            // As the last expression of let, this SiteTheme becomes theme. The run block is then
            // skipped.
            SiteTheme(
                contentBackgroundColor = contentBackgroundColor,
                baseFontSize = baseFontSize,
                topNavigationBarTheme = navbarTopNavigationBarTheme,
                bottomTabBarTheme = tabBarTheme,
                userMenuTheme = userThemeStyle,
                navigationMenuTheme = navMenuTheme,
            )
        } ?: run {
            // Runs only when "theme" is absent. It mirrors the branch above, using resource
            // colours and font size 16 in place of every JSON value.
            val defaultBodyBackground = resourceProvider.getColor(R.color.bodyBackground)
            val defaultBaseFontSize = 16
            val defaultNavbarBackgroundColor =
                resourceProvider.getColor(R.color.defaultNavbarBackgroundColor)
            // Only the background is supplied here, so text colour and icon style take
            // TopNavigationBarTheme's parameter defaults.
            val topNavigationBarTheme = TopNavigationBarTheme(defaultNavbarBackgroundColor)

            val defaultTabBarBackgroundColor =
                resourceProvider.getColor(R.color.defaultTabBarBackgroundColor)
            val defaultTabBarTopBorderColor =
                resourceProvider.getColor(R.color.defaultTabBarTopBorderColor)
            val defaultTabBarSelectedItemColor =
                resourceProvider.getColor(R.color.defaultTabBarSelectedItemColor)
            val defaultTabBarUnselectedItemColor =
                resourceProvider.getColor(R.color.defaultTabBarUnselectedItemColor)
            val defaultTabBarBadgeBackgroundColor =
                resourceProvider.getColor(R.color.defaultTabBarBadgeBackgroundColor)
            val defaultTabBarBadgeTextColor =
                resourceProvider.getColor(R.color.defaultTabBarBadgeTextColor)
            // Each tab bar colour is the resource default that the JSON branch would fall back to.
            val bottomTabBarTheme = BottomTabBarTheme(
                backgroundColor = defaultTabBarBackgroundColor,
                topBorderColor = defaultTabBarTopBorderColor,
                selectedItemColor = defaultTabBarSelectedItemColor,
                unselectedItemColor = defaultTabBarUnselectedItemColor,
                badgeBackgroundColor = defaultTabBarBadgeBackgroundColor,
                badgeTextColor = defaultTabBarBadgeTextColor
            )

            // createDefault takes only the resources and the fixed size, because there is no JSON
            // to read.
            val commonMenuTheme = CommonMenuTheme.createDefault(resourceProvider, defaultBaseFontSize)

            val defaultNavmenuBackgroundColor =
                resourceProvider.getColor(R.color.defaultNavmenuBackgroundColor)

            val rl = resourceProvider.resources
            val background = rl.getDrawable(R.drawable.bg_usermenu).apply {
                // With no JSON, the tint is the navmenu resource colour itself.
                setColorFilter(PorterDuffColorFilter(defaultNavmenuBackgroundColor, PorterDuff.Mode.MULTIPLY))
            }
            val menuPadding = rl.getInteger(R.integer.menuPadding)
            val userThemeStyle = ThemeStyle(
                background,
                padding = Padding(
                    start = menuPadding,
                    top = 4,
                    end = menuPadding,
                    bottom = 4
                ),
                headingPadding = commonMenuTheme.headingPadding,
                headingTextColor = commonMenuTheme.headingTextColor,
                headingBackgroundColor = commonMenuTheme.headingBackgroundColor,
                linkBackgroundColor = commonMenuTheme.linkBackgroundColor,
                linkColor = commonMenuTheme.linkColor,
                linkSelectedColor = commonMenuTheme.linkSelectedColor,
                linkSecondaryColor = commonMenuTheme.linkSecondaryColor,
                linkTextSize = commonMenuTheme.linkTextSize,
                linkSecondaryTextSize = commonMenuTheme.linkSecondaryTextSize,
                linkContainerPaddingIfIconVisible = commonMenuTheme.linkContainerPaddingIfIconVisible,
                linkContainerPaddingIfIconNotVisible = commonMenuTheme.linkContainerPaddingIfIconNotVisible,
            )

            // A second default object is built for the navigation menu, matching the separate
            // fromJson call in the branch above.
            val navigationMenuTheme = CommonMenuTheme.createDefault(resourceProvider, defaultBaseFontSize)
            val navMenuTheme = NavigationMenuTheme(
                headingPadding = navigationMenuTheme.headingPadding,
                headingTextColor = navigationMenuTheme.headingTextColor,
                headingBackgroundColor = navigationMenuTheme.headingBackgroundColor,
                linkBackgroundColor = navigationMenuTheme.linkBackgroundColor,
                linkColor = navigationMenuTheme.linkColor,
                linkSelectedColor = navigationMenuTheme.linkSelectedColor,
                linkSecondaryColor = navigationMenuTheme.linkSecondaryColor,
                linkTextSize = navigationMenuTheme.linkTextSize,
                linkSecondaryTextSize = navigationMenuTheme.linkSecondaryTextSize,
                linkContainerPaddingIfIconVisible = navigationMenuTheme.linkContainerPaddingIfIconVisible,
                linkContainerPaddingIfIconNotVisible = navigationMenuTheme.linkContainerPaddingIfIconNotVisible,
            )

            // The body background and base font size are the same defaults the JSON branch uses
            // when their keys are missing.
            SiteTheme(
                contentBackgroundColor = defaultBodyBackground,
                baseFontSize = defaultBaseFontSize,
                topNavigationBarTheme = topNavigationBarTheme,
                bottomTabBarTheme = bottomTabBarTheme,
                userMenuTheme = userThemeStyle,
                navigationMenuTheme = navMenuTheme,
            )
        }

        // navbarImage may come back null. The navigation group links are parsed from the same
        // "response" object. siteHomeHasNavigationBar becomes false when getBoolean yields null.
        return SiteConfigApiResponse(
            siteTheme = theme,
            topNavBarImageUrl = data.getString("navbarImage"),
            navigationGroupLinks = SiteConfigApiResponse.getNavigationGroupLinks(data),
            siteHomeHasTopHavBar = data.getBoolean("siteHomeHasNavigationBar") ?: false
        )
    }
}
