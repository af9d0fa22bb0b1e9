/*
 * Makes getCurrentLocation of a bound EntryPointDependenciesImpl available as a (Continuation) ->
 * Any? value, so location lookup can be injected where a function is expected.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference for getting the current location.
 *
 * @param dependencies The entry point dependencies implementation.
 */
class MonitorLocationRef(dependencies: EntryPointDependenciesImpl) : FunctionReference(1, dependencies), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        // The continuation goes straight to getCurrentLocation, and its return value is passed
        // back as Any? with no cast or check.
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
