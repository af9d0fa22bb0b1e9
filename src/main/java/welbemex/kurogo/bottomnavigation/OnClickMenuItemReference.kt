package welbemex.kurogo.bottomnavigation

import app.bottomnav.TabItemViewModel
import app.menu.MenuItemViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to tabItem's onClickMenuItem with one argument, matching Function1; invoke
 * passes the clicked item's itemId to selectedIndex.
 */
internal class OnClickMenuItemReference(tabItem: TabItemViewModel) :
    FunctionReferenceImpl(
        1,
        tabItem,
        TabItemViewModel::class.java,
        "onClickMenuItem",
        "onClickMenuItem(Lmodolabs/kurogo/viewmodel/MenuItemViewModel;)V",
        0
    ),
    Function1<MenuItemViewModel, Unit> {

    override fun invoke(menuItem: MenuItemViewModel) {
        (this.receiver as TabItemViewModel).selectedIndex.setValue(menuItem.itemId)
    }
}
