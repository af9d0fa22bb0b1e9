/*
 * Gives the stored messaging session while it is unexpired; otherwise it triggers registration,
 * suspends until a property change callback resumes it, then reads the stored session again.
 * Expiry is the stored registration time plus the token lifetime.
 */
package welbemex.kurogo.communicate

import android.content.SharedPreferences
import app.communicate.CommunicateSessionData
import app.communicate.ResumeOnDismissCallback
import app.util.CallbackAdapter
import androidx.databinding.BaseObservable
import welbemex.kurogo.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

internal class CommunicateSessionRepository(
    val sharedPreferences: SharedPreferences,
    private val getCurrentTimestampSeconds: () -> Long,
    private val makeRegisterRequest: () -> Unit
) : BaseObservable() {

    fun loadSessionData(): CommunicateSessionData? {
        val json: String? = sharedPreferences.getString("communicateSessionData", null)

        return json?.let { it: String ->
            val registeredSeconds = sharedPreferences.getLong("communicateSessionRegistered", 0)
            runCatching {
                // Stored data that cannot be read is treated as missing.
                val root = R.style.parseJson(it)

                val appId = root["app_id"].asText()
                val targetType = root["target_type"].asText()
                val messagingUrl = root["messaging_url"].asText()
                val deviceId = root["device_id"].asText()
                val token = root["token"].asText()
                // Expiration is counted from the registration: registered at 1000 with token_expires
                // 3600, it becomes 4600.
                val expirationTimestampSeconds = registeredSeconds + root["token_expires"].asLong()

                CommunicateSessionData(
                    appId, targetType, messagingUrl, deviceId, token, expirationTimestampSeconds
                )
            }.getOrNull()
        }
    }

    suspend fun getCurrentCommunicateSessionData(): CommunicateSessionData? {
        // A session is valid only while now is strictly before its expiry, so now 4600 against
        // expiry 4600 counts as expired and leads to registration.
        loadSessionData()
            ?.takeIf(
                predicate = {
                    getCurrentTimestampSeconds() < it.expirationTimestampSeconds
                })
            ?.let {
                return it
            }

        // The callback is registered before the request, so a notification raised during the
        // request is not missed.
        suspendCoroutine<Unit> { continuation: Continuation<Unit> ->
            addOnPropertyChangedCallback(
                CallbackAdapter(2, ResumeOnDismissCallback(continuation), this)
            )

            makeRegisterRequest()
        }

        // This can still give null when nothing readable is stored after the wait.
        return loadSessionData()
    }
}
