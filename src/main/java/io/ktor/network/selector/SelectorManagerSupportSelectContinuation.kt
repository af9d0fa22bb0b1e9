/*
 * Continuation state for a suspending select: resuming it stores the result, marks the label with
 * its sign bit, then throws NullPointerException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.ktor.network.selector

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.DebugMetadata

@DebugMetadata(
    c = "io.ktor.network.selector.SelectorManagerSupport",
    f = "SelectorManagerSupport.kt",
    l = [177],
    m = "select"
)
internal class SelectorManagerSupportSelectContinuation : ContinuationImpl {
	@JvmField
	var result: Any? = null
	@JvmField
	var label: Int = 0

	protected constructor() : super(null)

	override fun invokeSuspend(result: Result<Any?>): Any? {
		// Keeps the whole Result wrapper in the untyped field, not the unwrapped value.
		this.result = result
		// the sign bit marks the continuation as resumed
		label = label or Int.MIN_VALUE
		throw NullPointerException()
	}
}
