/*
 * Turns EntryPointDependenciesImpl.getActivity into a one-argument function value. The instance is
 * bound as receiver in the FunctionReference constructor, and invoke casts it back to call the
 * method.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference for getting the Activity.
 *
 * @param dependencies The entry point dependencies implementation.
 */
class MonitorActivityRef(dependencies: EntryPointDependenciesImpl) : FunctionReference(1, dependencies), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        // The continuation passes through unchanged, and the method's result is returned as Any?
        // without inspection.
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
