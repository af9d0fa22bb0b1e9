/*
 * Drawable names for a tab's icon in its unselected and selected states.
 */
package app.bottomnav

data class IconConfig(val default: String, val active: String)
