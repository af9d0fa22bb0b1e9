/*
 * Holds four integer insets in top, end, bottom, start order.
 */
package theme

data class Padding(
    @JvmField val top: Int,
    @JvmField val end: Int,
    @JvmField val bottom: Int,
    @JvmField val start: Int
) {
    /**
     * A null becomes 0 and fractions are cut toward zero, so 7.9f gives 7.
     */
    constructor(top: Float?, end: Float?, bottom: Float?, start: Float?) : this(
        top?.toInt() ?: 0,
        end?.toInt() ?: 0,
        bottom?.toInt() ?: 0,
        start?.toInt() ?: 0
    )
}
