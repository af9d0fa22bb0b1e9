package app.util

import androidx.databinding.Observable

/**
 * Forwards the first change of [propertyId] on [source] to [callback], then unregisters itself,
 * so a one-shot callback (a continuation) is told once.
 */
class CallbackAdapter(
    private val propertyId: Int,
    private val callback: Observable.OnPropertyChangedCallback,
    private val source: Observable,
) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        if (propertyId == this.propertyId) {
            source.removeOnPropertyChangedCallback(this)
            callback.onPropertyChanged(sender, propertyId)
        }
    }
}
