/*
 * Wraps an ObserverList and tracks which callbacks came through observeForever, treating the rest
 * as regular observers. onActiveCallback and onInactiveCallback follow the regular count, which is
 * the total minus the observeForever set. Values are passed straight to the inner list.
 */
package app.observable

class ActiveObservable<T> : MutableObservable<T> {

    private val observers = ObserverList<T>()
    private val activeObservers = mutableSetOf<(T) -> Unit>()

    var onActiveCallback: (() -> Unit)? = null
    var onInactiveCallback: (() -> Unit)? = null

    override fun observe(callback: (T) -> Unit) {
        synchronized(observers) {
            if (activeObservers.contains(callback) && observers.observersView.contains(callback)) {
                activeObservers -= callback
            }

            observers.observe(callback)

            // Example: one observeForever callback plus a newly added regular one gives 2 - 1 = 1,
            // so onActiveCallback fires.
            if (observers.observersView.size - activeObservers.size == 1) {
                onActiveCallback?.invoke()
            }
        }
    }

    fun observeForever(callback: (T) -> Unit) {
        synchronized(observers) {
            activeObservers.add(callback)
            observe(callback)
        }
    }

    /**
     * The check runs after removal. For example, removing the only regular observer while two
     * observeForever ones remain gives 2 == 2, so onInactiveCallback fires.
     */
    override fun removeObserver(callback: (T) -> Unit) {
        synchronized(observers) {
            val wasAdded = callback in activeObservers
            observers.removeObserver(callback)
            // Fires only when the last regular observer leaves.
            if (!wasAdded && observers.observersView.size == activeObservers.size) {
                onInactiveCallback?.invoke()
            }

            activeObservers.remove(callback)
        }
    }

    override fun setValue(value: T) {
        observers.setValue(value)
    }
}
