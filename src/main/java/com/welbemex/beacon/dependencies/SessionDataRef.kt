/*
 * Binds a CommunicateSessionRepository and exposes its getCurrentCommunicateSessionData as a
 * (Continuation) -> Any? value, with reflection members naming that method and its owner.
 */
package com.welbemex.beacon.dependencies

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import welbemex.kurogo.communicate.CommunicateSessionRepository

class SessionDataRef(communicateSessionRepository: CommunicateSessionRepository) : FunctionReference(1, communicateSessionRepository), (Continuation<*>) -> Any? {
    override fun invoke(p1: Continuation<*>): Any? {
        // The continuation is forwarded untouched, and the repository's return value is passed
        // back as Any? without inspection.
        return (receiver as CommunicateSessionRepository).getCurrentCommunicateSessionData(p1)
    }

    override val name: String
        get() = "getCurrentCommunicateSessionData"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CommunicateSessionRepository::class.java)
    }
    override fun getSignature(): String {
        return "getCurrentCommunicateSessionData(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
    }
}
