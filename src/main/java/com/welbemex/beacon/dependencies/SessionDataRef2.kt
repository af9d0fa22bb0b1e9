/*
 * Same behaviour as SessionDataRef: invoke forwards a Continuation to
 * getCurrentCommunicateSessionData on the CommunicateSessionRepository bound at construction.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import welbemex.kurogo.communicate.CommunicateSessionRepository

class SessionDataRef2(communicateSessionRepository: CommunicateSessionRepository) : FunctionReference(1, communicateSessionRepository), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        // The cast always succeeds because the only constructor passes a
        // CommunicateSessionRepository to FunctionReference as the receiver.
        return (receiver as CommunicateSessionRepository).getCurrentCommunicateSessionData(p1)
    }

    override val name: String
        get() = "getCurrentCommunicateSessionData"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CommunicateSessionRepository::class.java)
    }
    override fun getSignature(): String {
        // The descriptor names one Continuation parameter and an Object return, matching arity 1.
        return "getCurrentCommunicateSessionData(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    }
}
