/*
 * Callable handler that takes a nullable Throwable, typed as a Function1.
 */
package io.ktor.network.selector

import kotlin.jvm.internal.Lambda

internal class SelectorManagerSupportSelectCancellationHandler protected constructor() : Lambda<Unit>(0), Function1<Throwable?, Unit> {
	override fun invoke(e: Throwable?): Unit {
		// The argument is ignored, and every call throws NullPointerException.
		throw NullPointerException()
	}
}
