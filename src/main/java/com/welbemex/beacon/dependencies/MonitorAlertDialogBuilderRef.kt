/*
 * Exposes createAlertDialogBuilder of a bound EntryPointDependenciesImpl as a (Continuation) ->
 * Any? value. Its name, owner and signature members make reflection report it as that method.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference for creating an AlertDialogBuilder.
 *
 * @param dependencies The entry point dependencies implementation.
 */
class MonitorAlertDialogBuilderRef(dependencies: EntryPointDependenciesImpl) : FunctionReference(1, dependencies), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        // Whatever createAlertDialogBuilder returns for this continuation is handed straight back,
        // untyped, to the caller of invoke.
        return (receiver as EntryPointDependenciesImpl).createAlertDialogBuilder(p1)
    }

    override val name: String
        get() = "createAlertDialogBuilder"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override fun getSignature(): String {
        return "createAlertDialogBuilder(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    }
}
