package app.compose.util

import androidx.databinding.Observable

/**
 * Adapts a lambda to Observable.OnPropertyChangedCallback, forwarding onPropertyChanged's arguments unchanged.
 */
class ComposableContentHandler(
    val content: (Observable, Int) -> Unit
) : Observable.OnPropertyChangedCallback() {
    override fun onPropertyChanged(
        composition: Observable,
        changed: Int
    ) {
        content(composition, changed)
    }
}
