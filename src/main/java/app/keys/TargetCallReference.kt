/*
 * Bound zero-argument function reference that calls dispatch on the captured CallTarget; name,
 * owner and signature answer reflection queries.
 */
package app.keys

import kotlin.jvm.internal.FunctionReference
import kotlin.reflect.KDeclarationContainer

class TargetCallReference(receiver: CallTarget) : FunctionReference(0, receiver), Function0<Unit> {
    /**
     * The base class holds the receiver as Any, hence the cast.
     */
    override fun invoke() {
        (this.receiver as CallTarget).dispatch()
    }

    override val name: String
        get() = StringDecoder.decode("", '\u009d', '\\', '\u0003')

    override fun getOwner(): KDeclarationContainer {
        return CallTarget::class
    }

    override fun getSignature(): String {
        return StringDecoder.decode("", 'c', 'H', '\u0001')
    }
}
