/*
 * Predicate of one argument that returns true for any input.
 */
package app.keys

import kotlin.jvm.internal.Lambda

object TruePredicate : Lambda<Boolean>(1), Function1<Any?, Boolean> {
    override fun invoke(target: Any?): Boolean {
        return true
    }
}
