package app.communicate

import d.m.i_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeOnDismissCallback(
    private val continuation: Continuation<Unit>
) : i_2.a() {
    override fun d(source: i_2, id: Int) {
        // A coroutine continuation may be resumed only once, so d must fire once.
        continuation.resume(Unit)
    }
}
