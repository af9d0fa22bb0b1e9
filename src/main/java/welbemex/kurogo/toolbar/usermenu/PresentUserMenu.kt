/*
 * Shows the user menu in a popup dropped below the activity's anchor view. The popup is set up in
 * the caller's context, while the model, its view and the show call run on the main dispatcher
 * because they touch views.
 */
package welbemex.kurogo.toolbar.usermenu

import android.view.ViewGroup
import android.widget.PopupWindow
import com.welbemex.imodo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.api.models.UserMenuApiResponse
import app.toolbar.usermenu.UserMenuDependencies
import app.toolbar.usermenu.UserMenuViewModel

suspend fun UserMenuDependencies.presentUserMenu(menu: UserMenuApiResponse) {

    val activity = getActivity()
    val popupWindow = PopupWindow().apply {
        width = resourceProvider.getDimension(R.dimen.user_menu_width).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
    }

    withContext(Dispatchers.Main) {
        // Passing popupWindow::dismiss lets the menu's own actions close the popup.
        val model = UserMenuViewModel(
            menu,
            getUserMenuTheme(),
            activity.shouldShowCloseButton(),
            onClickMenuLink,
            popupWindow::dismiss,
        )

        popupWindow.contentView = activity
            .createView(model.viewType, model, null)

        popupWindow.showAsDropDown(activity.findViewById(R.id.anchor))
    }

}
