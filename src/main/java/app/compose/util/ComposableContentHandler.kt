package app.compose.util

import d.m.i_2

/**
 * Adapts a lambda to i_2.a, forwarding d's arguments unchanged.
 */
class ComposableContentHandler(
    val content: (i_2, Int) -> Unit
) : i_2.a() {
    override fun d(
        composition: i_2,
        changed: Int
    ) {
        content(composition, changed)
    }
}
