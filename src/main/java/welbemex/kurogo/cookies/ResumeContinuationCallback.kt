/*
 * Adapts a Unit continuation to a no-argument callback that resumes the suspended coroutine.
 * Because a continuation resumes only once, it must be invoked at most once.
 */
package welbemex.kurogo.cookies

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeContinuationCallback(
    private val continuation: Continuation<Unit>
) : () -> Unit {
    override fun invoke() {
        continuation.resume(Unit)
    }
}
