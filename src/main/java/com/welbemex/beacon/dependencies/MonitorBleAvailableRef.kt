/*
 * Wraps isBleAvailable of a bound EntryPointDependenciesImpl as a () -> Boolean. It passes arity 0
 * to FunctionReference because the method takes no arguments.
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
class MonitorBleAvailableRef(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Boolean {
    override fun invoke(): Boolean {
        return (receiver as EntryPointDependenciesImpl).isBleAvailable()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "isBleAvailable"
    override fun getSignature(): String {
        // In this JVM descriptor, the empty parentheses mean no parameters and Z means a boolean
        // return.
        return "isBleAvailable()Z"
    }
}
