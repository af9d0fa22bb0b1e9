/*
 * One tab's title, root URL, icon name and bar image; each may be null.
 */
package app.api.models

data class TabInfoItem(val title : String?,
                       val rootUrl : String?,
                       val iconName : String?,
                       val navBarImage : String?){

}
