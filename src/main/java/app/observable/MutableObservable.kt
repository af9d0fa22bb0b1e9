/*
 * Extends Observable with setValue, the write side that implementations deliver to their
 * observers.
 */
package app.observable

interface MutableObservable<T> : Observable<T> {
    fun setValue(value: T)
}
