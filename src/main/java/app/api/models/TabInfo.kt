/*
 * Wraps an ordered list of TabInfoItem entries.
 */
package app.api.models

data class TabInfo(val tabInfoItems: List<TabInfoItem>){

}
