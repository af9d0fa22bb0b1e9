package app.compose.util

import d.m.i_2

class FilteredObserver(
    val target: Int,
    val delegate: i_2.a,
    val observed: i_2
) : i_2.a() {

    override fun d(
        composition: i_2,
        changed: Int
    ) {

        // Forwards only calls whose changed equals target, then passes itself to observed.m.
        if (changed == target) {
            delegate.d(composition, changed)
            observed.m(this)
        }
    }

}
