/*
 * Exposes getCurrentTimestampSeconds of a bound EntryPointDependenciesImpl as a zero-argument Long
 * function, identical in behaviour to MonitorTimestampSecondsRef2.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorTimestampSecondsRef7(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Long {
    override fun invoke(): Long {
        return (receiver as EntryPointDependenciesImpl).getCurrentTimestampSeconds()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    /**
     * name and getSignature together identify the target as getCurrentTimestampSeconds()J, a
     * parameterless method returning long.
     */
    override val name: String
        get() = "getCurrentTimestampSeconds"
    override fun getSignature(): String {
        return "getCurrentTimestampSeconds()J"
    }
}
