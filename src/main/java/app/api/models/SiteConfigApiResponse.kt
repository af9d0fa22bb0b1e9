package app.api.models

import theme.SiteTheme
import app.navigation.model.NavigationGroup

/**
 * Only the top nav bar image URL is optional here.
 */
data class SiteConfigApiResponse (val siteTheme : SiteTheme,
                                  val topNavBarImageUrl : String?,
                                  val navigationGroupLinks : Map<String, NavigationGroup>,
                                  val siteHomeHasTopHavBar : Boolean)
