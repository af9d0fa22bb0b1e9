/*
 * Receives an image loaded by Picasso and sets it as a toolbar menu item's icon. The placeholder
 * shows while loading, and a loaded bitmap replaces it, tinted when tinted is true. On both
 * success and failure it clears the toolbar tag that keeps it reachable, because Picasso holds
 * targets only weakly.
 */
package app.toolbar

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MenuItem
import com.welbemex.imodo.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import welbemex.kurogo.applyTint
import welbemex.kurogo.views.Toolbar

class MenuItemIconTarget(
    private val toolbar: Toolbar,
    private val menuItem: MenuItem,
    private val tinted: Boolean,
) : Target {
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        menuItem.icon = placeHolderDrawable
    }

    /**
     * errorDrawable is ignored, so the icon keeps whatever placeholder onPrepareLoad set.
     */
    override fun onBitmapFailed(exception: java.lang.Exception?, errorDrawable: Drawable?) {
        // Release the target reference kept on the toolbar
        toolbar.getTag(R.id.toolbar_user_menu_picasso_target)
        toolbar.setTag(R.id.toolbar_user_menu_picasso_target, null)
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        menuItem.icon = BitmapDrawable(toolbar.resources, bitmap).apply {
            applyTint(tinted)
        }
        // Release the target reference kept on the toolbar
        toolbar.getTag(R.id.toolbar_user_menu_picasso_target)
        toolbar.setTag(R.id.toolbar_user_menu_picasso_target, null)
    }
}
