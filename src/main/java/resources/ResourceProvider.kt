/*
 * Wraps a Context's Resources to look up colors, dimensions and strings by resource id, and to
 * convert a value in a TypedValue unit such as sp or dp to pixels for this display.
 */
package resources

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

class ResourceProvider(context: Context) {
    val resources: Resources = context.resources

    fun toPixels(unit: Int, value: Float): Float {
        return TypedValue.applyDimension(unit, value, resources.displayMetrics)
    }

    fun getColor(id: Int): Int {
        return resources.getColor(id)
    }

    fun getDimension(id: Int): Float {
        return resources.getDimension(id)
    }

    fun getString(id: Int): String {
        return resources.getString(id)
    }

}
