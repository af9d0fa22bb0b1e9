/*
 * Behaves the same as MonitorActivityRef: a bound reference to getActivity on an
 * EntryPointDependenciesImpl, invoked with a Continuation and returning whatever that method
 * returns.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorActivityRef2(dependencies: EntryPointDependenciesImpl) : FunctionReference(1, dependencies), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        // The cast always succeeds because the only constructor accepts an
        // EntryPointDependenciesImpl as receiver.
        return (receiver as EntryPointDependenciesImpl).getActivity(p1)
    }

    override val name: String
        get() = "getActivity"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override fun getSignature(): String {
        return "getActivity(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    }
}
