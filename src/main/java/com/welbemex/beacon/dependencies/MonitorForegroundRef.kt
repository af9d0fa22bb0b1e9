package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference for checking if the activity is in foreground.
 *
 * @param dependencies The entry point dependencies implementation.
 */
class MonitorForegroundRef(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Boolean {
    /**
     * Foreground state is read fresh on each call. The cast relies on the constructor always
     * binding an EntryPointDependenciesImpl.
     */
    override fun invoke(): Boolean {
        return (receiver as EntryPointDependenciesImpl).isActivityInForeground()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "isActivityInForeground"
    /**
     * Reflection reports this descriptor, so it must stay equal to the isActivityInForeground
     * signature.
     */
    override fun getSignature(): String {
        return "isActivityInForeground()Z"
    }
}
