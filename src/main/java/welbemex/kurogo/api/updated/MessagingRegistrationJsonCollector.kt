/*
 * Watches the hello response stream and, for each non-null response, sends a device registration
 * request for the site's messaging module and pushes the raw result into the producer channel.
 * collectLatest cancels a registration still in progress when a newer hello response arrives. A
 * module id that is found is also stored in AppConfig2, even if the request is then skipped.
 */
package welbemex.kurogo.api.updated

import app.api.models.MessagingRegistrationRequestParams
import app.location4.AppConfig2
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

internal suspend fun ApiSequencer.collectMessagingRegistrationJson(emitter: ProducerScope<String?>) {
    return helloState.filterNotNull().collectLatest { helloApiResponse ->

        val baseUrl = helloApiResponse.baseUrl
        val communicateToken = getCommunicateToken()
        // The first module whose parentId is either of the two names is taken; with no match,
        // moduleId is null and this round sends nothing.
        val moduleId =
            helloApiResponse.modules.firstOrNull { (it.parentId == "kurogo_messaging" || it.parentId == "modo_notifications") }?.moduleId
        // The push module of the site, which a later registration (PushRegistration) goes to as well
        moduleId?.let { AppConfig2.messagingModuleId = it }
        val packageName = applicationContext.packageName
        val messagingRegistrationRequestParams =
            if (moduleId != null && communicateToken != null && packageName != null) {
                MessagingRegistrationRequestParams(
                    messagingModuleId = moduleId,
                    deviceToken = communicateToken,
                    appId = packageName
                )
            } else {
                null
            }

        // A missing base URL, module id, token or package name ends this round without emitting
        // anything.
        if (baseUrl == null || messagingRegistrationRequestParams == null) {
            return@collectLatest
        }

        val armsApiEndpoints = helloApiResponse.apiEndpoints
        // A registerDevice endpoint from the server wins; otherwise baseUrl "B" with module id "m"
        // gives "B/m/register.json".
        val registerDeviceUrl = armsApiEndpoints?.registerDevice
            ?: "$baseUrl/${messagingRegistrationRequestParams.messagingModuleId}/register.json"

        val registerDeviceRenviTro = RenviTroCreator.create(registerDeviceUrl) as RenviTroImpl
        registerDeviceRenviTro.putParam("device_token", messagingRegistrationRequestParams.deviceToken)
        registerDeviceRenviTro.putParam("app_id", messagingRegistrationRequestParams.appId)
        registerDeviceRenviTro.putParam("platform", "android")

        val response = runRequest(registerDeviceRenviTro.externalUrl!!)
        emitter.send(response)
    }
}
