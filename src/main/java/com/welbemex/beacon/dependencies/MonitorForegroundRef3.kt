/*
 * Same as MonitorForegroundRef2: invoke reads isActivityInForeground from the
 * EntryPointDependenciesImpl bound as receiver when the object was built.
 */
package com.welbemex.beacon.dependencies

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorForegroundRef3(dependencies: EntryPointDependenciesImpl) : FunctionReference(0, dependencies), () -> Boolean {
    override fun invoke(): Boolean {
        return (receiver as EntryPointDependenciesImpl).isActivityInForeground()
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override val name: String
        get() = "isActivityInForeground"
    override fun getSignature(): String {
        // The descriptor's empty parameter list and Z return match the zero arity and Boolean
        // result of invoke.
        return "isActivityInForeground()Z"
    }
}
