/*
 * One more bound reference to getCurrentTimestampSeconds, acting like MonitorTimestampSecondsRef2:
 * invoke casts the receiver and returns its Long.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorTimestampSecondsRef8(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Long {
    override fun invoke(): Long {
        // The cast cannot fail, because the constructor only accepts an EntryPointDependenciesImpl
        // as receiver.
        return (receiver as EntryPointDependenciesImpl).getCurrentTimestampSeconds()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "getCurrentTimestampSeconds"
    override fun getSignature(): String {
        return "getCurrentTimestampSeconds()J"
    }
}
