/*
 * Property delegate for BaseObservable classes. An assignment that differs by equals stores the
 * value, notifies the change id, then passes the old and new values as a pair to onChanged. An
 * equal assignment does nothing.
 */
package app.databinding

import androidx.databinding.BaseObservable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@Suppress("SpellCheckingInspection")
internal class ObservableProperty<P>(
    val changeId: Int,
    var value: P,
    val onChanged: ((Pair<P, P>) -> Unit)? = null,
) : ReadWriteProperty<BaseObservable, P> {
    override fun getValue(thisRef: BaseObservable, property: KProperty<*>): P = value

    override fun setValue(thisRef: BaseObservable, property: KProperty<*>, newValue: P) {
        if (value != newValue) {
            val pair = value to newValue
            value = newValue
            thisRef.notifyPropertyChanged(changeId)
            onChanged?.invoke(pair)
        }
    }
}
