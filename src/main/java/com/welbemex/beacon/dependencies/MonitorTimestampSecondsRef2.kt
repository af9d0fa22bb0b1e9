/*
 * Binds an EntryPointDependenciesImpl and exposes its getCurrentTimestampSeconds as a () -> Long,
 * with name, owner and signature matching that method.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorTimestampSecondsRef2(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Long {
    override fun invoke(): Long {
        // The Long is returned as given, and no unit conversion happens here.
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
