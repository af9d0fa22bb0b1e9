/*
 * Presents isActivityInForeground of a bound EntryPointDependenciesImpl as a () -> Boolean,
 * reported to reflection under that method's name and descriptor.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorForegroundRef2(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Boolean {
    override fun invoke(): Boolean {
        // Nothing is cached, so every invoke asks the dependencies object again.
        return (receiver as EntryPointDependenciesImpl).isActivityInForeground()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "isActivityInForeground"
    override fun getSignature(): String {
        return "isActivityInForeground()Z"
    }
}
