/*
 * Data for one menu entry; its optional action receives that entry.
 */
package app.menu

data class MenuItemViewModel(
    val id: Int,
    val title: String?,
    val defaultIconDrawableId: Int?,
    val selectedIconDrawableId: Int?,
    val action: ((MenuItemViewModel) -> Unit)?
)
