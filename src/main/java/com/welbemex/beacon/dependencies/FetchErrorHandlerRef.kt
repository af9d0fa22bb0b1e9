/*
 * Lets a ProximityPluginServiceController act as a plain (HttpException) -> Unit callback.
 * FunctionReference stores the controller as its bound receiver, and invoke casts it back to react
 * to the error. The name, owner and signature members describe the callback to reflection as
 * onFetchMessagesError.
 */
package com.welbemex.beacon.dependencies

import com.welbemex.beacon.ProximityPluginServiceController
import com.welbemex.beacon.common.framework.exceptions.HttpException
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference for handling fetch errors.
 *
 * Stops the foreground service on client errors (4xx).
 *
 * @param owner The [ProximityPluginServiceController] that owns this handler.
 */
class FetchErrorHandlerRef(owner: ProximityPluginServiceController) : FunctionReference(1, owner), (HttpException) -> Unit {
    override fun invoke(p1: HttpException) {
        val receiver: ProximityPluginServiceController = this.receiver as ProximityPluginServiceController
        // The range is inclusive, so codes 400 and 499 stop the service, while 399 or 500 leave it
        // running.
        if (p1.code in 400..499) {
            // A null service makes this a no-op.
            receiver.service?.stopForeground(true)
        }
    }

    override val name: String
        get() = "onFetchMessagesError"
    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProximityPluginServiceController::class.java)
    }
    override fun getSignature(): String {
        return "onFetchMessagesError(Lcom/welbemex/beacon/common/framework/exceptions/HttpException;)V"
    }
}
