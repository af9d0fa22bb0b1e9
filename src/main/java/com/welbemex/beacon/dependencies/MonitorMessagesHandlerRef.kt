/*
 * Filters incoming messages and stores the ones that pass. invoke keeps each Message that
 * messageUiHandler.matches accepts and passes the kept list to
 * triggeredMessageRepository.insertBeacons on the bound EntryPointDependenciesImpl.
 */
package com.welbemex.beacon.dependencies

import com.welbemex.beacon.common.message.Message
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class MonitorMessagesHandlerRef(dependencies: EntryPointDependenciesImpl) : FunctionReference(1, dependencies), (Collection<Message>) -> Unit {
    override fun invoke(p1: Collection<Message>) {
        val entryPointDependenciesImpl: EntryPointDependenciesImpl = receiver as EntryPointDependenciesImpl
        val handlerList = ArrayList<Message>()
        // Keep only the messages the UI handler accepts
        for (elm in p1) {
            if (entryPointDependenciesImpl.messageUiHandler.matches(elm)) {
                handlerList.add(elm)
            }
        }
        // Input order is kept. With three messages where only the second matches, a one-element
        // list is inserted, and an empty or fully rejected input still calls insertBeacons with an
        // empty list.
        entryPointDependenciesImpl.triggeredMessageRepository.insertBeacons(handlerList)
    }

    override val name: String
        get() = "handleMessages"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(EntryPointDependenciesImpl::class.java)
    }
    override fun getSignature(): String {
        return "handleMessages(Ljava/util/Collection;)V"
    }
}
