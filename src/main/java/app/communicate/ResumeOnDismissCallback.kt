package app.communicate

import androidx.databinding.Observable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeOnDismissCallback(
    private val continuation: Continuation<Unit>
) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // A coroutine continuation may be resumed only once, so this must fire once.
        continuation.resume(Unit)
    }
}
