/*
 * Behaves exactly like MonitorLocationRef: it binds an EntryPointDependenciesImpl and forwards a
 * Continuation to its getCurrentLocation.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorLocationRef2(dependencies: EntryPointDependenciesImpl) : FunctionReference(1, dependencies), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        // The receiver cast always holds, because the only constructor takes an
        // EntryPointDependenciesImpl and passes it to FunctionReference as the bound receiver.
        return (receiver as EntryPointDependenciesImpl).getCurrentLocation(p1)
    }

    override val name: String
        get() = "getCurrentLocation"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override fun getSignature(): String {
        return "getCurrentLocation(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    }
}
