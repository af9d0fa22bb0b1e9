/*
 * Bound mutable property reference to a PeripheralController's state, so the property can be read
 * and written through the reflection property interface.
 */
package app.keys

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class PeripheralStateReference(receiver: PeripheralController) : MutablePropertyReference0(receiver) {
    override fun get(): Any {
        return (this.receiver as PeripheralController).state
    }

    override val name: String
        get() = StringDecoder.decode("", '\u00c5', '\u0005')

    override fun getOwner(): KDeclarationContainer {
        return PeripheralController::class
    }

    override fun getSignature(): String {
        return StringDecoder.decode("", '\u0088', '\u0003')
    }

    /**
     * The cast means any value that is not a PeripheralState, including null, fails before
     * assignment.
     */
    override fun set(value: Any?) {
        (this.receiver as PeripheralController).state = value as PeripheralState
    }
}
