/*
 * Toolbar whose navigation icon can be hidden and later restored, remembering the last icon passed
 * to setNavigationIcon.
 */
package welbemex.kurogo.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

class Toolbar(context: Context, attrs: AttributeSet?) :
    androidx.appcompat.widget.Toolbar(context, attrs) {
    var savedNavigationIcon: Drawable? = null

    override fun setNavigationIcon(icon: Drawable?) {
        super.setNavigationIcon(icon)
        savedNavigationIcon = icon
    }

    /**
     * Calls super directly so savedNavigationIcon keeps its value for restoreNavigationIcon to
     * reinstate.
     */
    fun hideNavigationIcon() {
        super.setNavigationIcon(null)
    }

    fun restoreNavigationIcon() {
        super.setNavigationIcon(savedNavigationIcon)
    }
}
