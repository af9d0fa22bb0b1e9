/*
 * A tab's badge state: a count to show, or none, with one shared none instance.
 */
package app.bottomnav

sealed class BadgeConfiguration {
    class BadgeCount(val count: Int) : BadgeConfiguration()
    class BadgeNone : BadgeConfiguration() {
        companion object {
            @JvmField
            val DEFAULT: BadgeNone = BadgeNone()
        }
    }
}
