/*
 * Registration contract for value callbacks; removal takes the same callback instance that was
 * registered.
 */
package app.observable

interface Observable<T> {
    fun observe(callback: (T) -> Unit)
    fun removeObserver(callback: (T) -> Unit)
}
