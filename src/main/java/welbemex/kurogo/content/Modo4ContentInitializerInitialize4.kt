/*
 * Passes the index to multi's updateActiveIndex, always with true as the second argument.
 */
package welbemex.kurogo.content

internal fun Modo4ContentInitializer.initialize4(index: Int) {
    multi.updateActiveIndex(index, true)
}
