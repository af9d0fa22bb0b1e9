/*
 * Remembers the latest value and replays it to each new observer before registering that observer.
 * A stored null is not replayed.
 */
package app.observable

class StickyValue<T> : MutableObservable<T> {

    private val delegate: MutableObservable<T> = ObserverList()
    private var value: T? = null

    @Synchronized
    override fun observe(callback: (T) -> Unit) {
        value?.let(callback)
        delegate.observe(callback)
    }

    override fun removeObserver(callback: (T) -> Unit) {
        delegate.removeObserver(callback)
    }

    @Synchronized
    override fun setValue(value: T) {
        this.value = value
        delegate.setValue(value)
    }
}
