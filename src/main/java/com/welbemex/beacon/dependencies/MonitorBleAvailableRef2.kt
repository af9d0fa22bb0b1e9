/*
 * Same as MonitorBleAvailableRef: a zero-argument reference whose invoke asks the bound
 * EntryPointDependenciesImpl whether BLE is available.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference for checking if BLE is available.
 *
 * @param dependencies The entry point dependencies implementation.
 */
class MonitorBleAvailableRef2(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Boolean {
    override fun invoke(): Boolean {
        // No value is cached here, so each invoke calls isBleAvailable anew and returns its
        // Boolean with no transformation.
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
