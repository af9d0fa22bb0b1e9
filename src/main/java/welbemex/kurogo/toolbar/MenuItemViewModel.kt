/*
 * Holds a toolbar menu item's title, placement choice, icon source and the action run when chosen.
 */
package welbemex.kurogo.toolbar

class MenuItemViewModel(
    val title: String,
    val presentationType: PresentationType,
    val iconInfo: IconInfo,
    val action: () -> Unit
) {

    enum class PresentationType {
        ICON,
        ICON_OR_OVERFLOW,
        OVERFLOW
    }

    data class IconInfo(val drawableId: Int, val imageUrl: String?)

}
