package welbemex.kurogo

import android.graphics.Color
import android.graphics.drawable.Drawable

/** Tints the icon dark when [tinted] (a dark icon style); otherwise clears any tint. */
fun Drawable.applyTint(tinted: Boolean) {
    if (tinted) setTint(Color.BLACK) else setTintList(null)
}

/** The text as shown: a missing text shows as an empty one. */
fun String?.toDisplayText(): String = this ?: ""
