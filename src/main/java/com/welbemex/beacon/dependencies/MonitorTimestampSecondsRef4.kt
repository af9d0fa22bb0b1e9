/*
 * Another bound reference to getCurrentTimestampSeconds: invoke casts the stored receiver back to
 * EntryPointDependenciesImpl and returns its Long.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorTimestampSecondsRef4(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Long {
    override fun invoke(): Long {
        // Nothing is cached, so each invoke calls getCurrentTimestampSeconds again.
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
