package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference for getting the current timestamp in seconds.
 *
 * @param dependencies The entry point dependencies implementation used to resolve time calls.
 */
class MonitorTimestampSecondsRef(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Long {
    /**
     * The constructor only accepts an EntryPointDependenciesImpl as the bound receiver, so this
     * cast holds for every instance.
     */
    override fun invoke(): Long {
        return (receiver as EntryPointDependenciesImpl).getCurrentTimestampSeconds()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "getCurrentTimestampSeconds"
    /**
     * J is the JVM descriptor for long, so it must stay in step with the Long return type.
     */
    override fun getSignature(): String {
        return "getCurrentTimestampSeconds()J"
    }
}
