package app.compose.util

import androidx.databinding.Observable

class FilteredObserver(
    val target: Int,
    val delegate: Observable.OnPropertyChangedCallback,
    val observed: Observable
) : Observable.OnPropertyChangedCallback() {

    override fun onPropertyChanged(
        composition: Observable,
        changed: Int
    ) {

        // Forwards only calls whose changed equals target, then removes itself from observed.
        if (changed == target) {
            delegate.onPropertyChanged(composition, changed)
            observed.removeOnPropertyChangedCallback(this)
        }
    }

}
