/*
 * Navigation menu data: a required title and sections, plus an optional icon, search input, footer
 * and labels.
 */
package app.api.models

data class NavigationMenuApiResponse(
    val title : String,
    val iconUrl  : String?,
    val menuSections: List<MenuSection>,
    val searchInput: MenuSearchInput?,
    val menuFooter: MenuFooter?,
    val openLabel: String?,
    val closeLabel: String?,
)
