/*
 * Provides a bottom bar that shows a custom view built from a menu item view model instead of the
 * standard snackbar layout. The private constructor forces creation through create, which builds
 * the view, wires a callback that animates that same view, and applies the duration. Entry and
 * exit both animate the view's vertical scale.
 */
package app.content

import android.view.View
import android.view.ViewGroup
import app.menu.MenuItemBaseViewModel
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import welbemex.kurogo.R

class ContentSnackbar private constructor(
    viewGroup: ViewGroup,
    content: View,
    callback: ContentSnackbarCallback
) : BaseTransientBottomBar<ContentSnackbar>(viewGroup, content, callback) {

    companion object {
        fun create(parent: ViewGroup, duration: Int, viewModelWithLayoutId: MenuItemBaseViewModel): ContentSnackbar {
            val view = R.style.inflate(parent, viewModelWithLayoutId)
            val callback = ContentSnackbarCallback(view)
            return ContentSnackbar(parent, view, callback).also {
                // Clears the bar's own padding so that only the inflated content sets the spacing.
                it.view.setPadding( 0, 0, 0, 0 )
                it.setDuration(duration)
            }
        }
    }

    class ContentSnackbarCallback(val content: View) : ContentViewCallback {
        override fun animateContentIn(delay: Int, duration: Int) {
            // Starting from zero vertical scale, the view grows to full size after delay, over
            // duration milliseconds; animateContentOut runs the same steps in reverse.
            content.scaleY = 0f
            content.animate().scaleY(1f)
                .setDuration(duration.toLong())
                .setStartDelay(delay.toLong())
        }

        override fun animateContentOut(delay: Int, duration: Int) {
            content.scaleY = 1f
            content.animate().scaleY(0f)
                .setDuration(duration.toLong())
                .setStartDelay(delay.toLong())
        }
    }
}
