/*
 * Identical in behaviour to MonitorAlertDialogBuilderRef: invoke forwards its continuation to
 * createAlertDialogBuilder on the bound EntryPointDependenciesImpl.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorAlertDialogBuilderRef2(dependencies: EntryPointDependenciesImpl) : FunctionReference(1, dependencies), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        return (receiver as EntryPointDependenciesImpl).createAlertDialogBuilder(p1)
    }

    override val name: String
        get() = "createAlertDialogBuilder"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override fun getSignature(): String {
        // The descriptor names one Continuation parameter and an Object return, matching the arity
        // 1 passed to FunctionReference and the single-parameter invoke.
        return "createAlertDialogBuilder(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    }
}
