/*
 * Holds the site config reply: a theme, an optional top bar image URL, navigation groups keyed by
 * string, and whether the site home shows a top bar.
 */
package app.api.models

import theme.SiteTheme
import app.navigation.model.NavigationGroup
import com.fasterxml.jackson.databind.JsonNode
import welbemex.kurogo.api.updated.NavigationGroupEntryMapper
import welbemex.kurogo.parseList

data class SiteConfigApiResponse (val siteTheme : SiteTheme,
                                  val topNavBarImageUrl : String?,
                                  val navigationGroupLinks : Map<String, NavigationGroup>,
                                  val siteHomeHasTopHavBar : Boolean) {
    /**
     * A "navigationGroupLinks" value that is not a JSON object is treated like a missing one,
     * because takeIf turns it into null before parseList.
     */
    companion object {
        /** The "navigationGroupLinks" object of a reply, by group id; empty when it is missing. */
        fun getNavigationGroupLinks(response: JsonNode): Map<String, NavigationGroup> =
            response.get("navigationGroupLinks")?.takeIf { it.isObject }.parseList(NavigationGroupEntryMapper).toMap()
    }
}
