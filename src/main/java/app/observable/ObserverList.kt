/*
 * Keeps callbacks in a set, so registering one twice has no effect. setValue delivers each value
 * to every callback while holding the set's lock.
 */
package app.observable

open class ObserverList<T> : MutableObservable<T> {

    private val observers = mutableSetOf<(T) -> Unit>()
    val observersView: Collection<(T) -> Unit> = observers

    override fun observe(callback: (T) -> Unit) {
        synchronized(observers) {
            observers += callback
        }
    }

    override fun removeObserver(callback: (T) -> Unit) {
        synchronized(observers) {
            observers -= callback
        }
    }

    override fun setValue(value: T) {
        synchronized(observers) {
            // Iterating over a copy lets a callback remove itself, as SelfRemovingObserver does,
            // without disturbing the loop.
            observers.toList().forEach { observer ->
                observer(value)
            }
        }
    }

}
