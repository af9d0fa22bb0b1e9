/*
 * No-argument function that forwards to the wrapped delegate and returns its result.
 */
package app.keys

import kotlin.jvm.internal.Lambda

class DelegatingAction(val delegate: Function0<*>) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        return delegate.invoke()
    }
}
