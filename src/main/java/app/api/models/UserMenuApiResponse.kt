/*
 * User menu data: a required title and sections, with an optional icon URL and open and close
 * labels.
 */
package app.api.models

data class UserMenuApiResponse(val title : String,
                               val iconUrl  : String?,
                               val menuSections : List<MenuSection>,
                               val openLabel: String?,
                               val closeLabel : String?){

}
