/*
 * A third bound reference to isBleAvailable, behaving like MonitorBleAvailableRef: invoke returns
 * the Boolean from the EntryPointDependenciesImpl given at construction.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorBleAvailableRef3(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Boolean {
    /**
     * Each invoke makes a fresh call, and no result is stored between calls.
     */
    override fun invoke(): Boolean {
        return (receiver as EntryPointDependenciesImpl).isBleAvailable()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "isBleAvailable"
    override fun getSignature(): String {
        return "isBleAvailable()Z"
    }
}
