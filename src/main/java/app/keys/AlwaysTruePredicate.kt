/*
 * Single-argument predicate that accepts every input, including null.
 */
package app.keys

import kotlin.jvm.internal.Lambda

object AlwaysTruePredicate : Lambda<Boolean>(1), Function1<Any?, Boolean> {
    override fun invoke(target: Any?): Boolean {
        return true
    }
}
