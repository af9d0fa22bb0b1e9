package welbemex.kurogo.communicate

import app.di.EntryPointHolder
import app.location4.AppConfig2
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.KurogoStubServer
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication

/** The push session comes from the server's messaging registration and is kept while its token lives. */
@RunWith(RobolectricTestRunner::class)
class CommunicateSessionRepositoryTest {
    @Test
    fun registersOnceAndKeepsTheSessionUntilTheTokenExpires() {
        // The app's dependencies set up the shared HTTP client's interceptor, as a screen does first; those an earlier
        // test's Application built are dropped.
        EntryPointHolder::class.java.getDeclaredField("dependencies").apply { isAccessible = true }.set(null, null)
        EntryPointHolder.getDependencies(KurogoApplication.instance)
        val server = KurogoStubServer.start(0)
        try {
            AppConfig2.baseUrl = server.siteUrl("campus")
            AppConfig2.messagingModuleId = "notifications"
            AppConfig.setGlobalPrefString("notifications.gcm.token", "fcm-token-1")
            val repository = KurogoApplication.instance.communicateSessionRepository

            val first = runBlocking { withTimeout(10_000) { repository.getCurrentCommunicateSessionData() } }
            val second = runBlocking { withTimeout(10_000) { repository.getCurrentCommunicateSessionData() } }

            assertNotNull(first)
            assertEquals(server.appUrl, first!!.host)
            // One registration: the server hands out a new token on each one.
            assertEquals(first.token, second!!.token)
            // The device id is kept just after the session is handed on (PushRegistration.parse, on the request's thread).
            val deadline = System.currentTimeMillis() + 5_000
            while (AppConfig.getGlobalPrefString("notifications.device_id", null) == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
            }
            assertEquals(first.deviceId, AppConfig.getGlobalPrefString("notifications.device_id", null))
        } finally {
            server.stop()
        }
    }
}
