/*
 * One-shot callback that runs the delegate first, then unregisters itself from the given
 * observable.
 */
package app.observable

class SelfRemovingObserver<T>(
    val delegate: (T) -> Unit,
    val observable: Observable<T>
) : (T) -> Unit {
    override fun invoke(p1: T) {
        delegate(p1)
        observable.removeObserver(this)
    }
}
