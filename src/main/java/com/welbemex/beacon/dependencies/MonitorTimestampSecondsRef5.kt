/*
 * Wraps the getCurrentTimestampSeconds method of the EntryPointDependenciesImpl passed in as a ()
 * -> Long, behaving like MonitorTimestampSecondsRef2.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorTimestampSecondsRef5(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Long {
    override fun invoke(): Long {
        return (receiver as EntryPointDependenciesImpl).getCurrentTimestampSeconds()
    }

    /**
     * getOwner reports EntryPointDependenciesImpl as the declaring class, the same class the
     * receiver is cast to in invoke.
     */
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "getCurrentTimestampSeconds"
    override fun getSignature(): String {
        return "getCurrentTimestampSeconds()J"
    }
}
