package welbemex.kurogo.communicate

import android.content.Context
import com.welbemex.beacon.waitUntil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.KurogoStubServer
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.content.KurogoContentActivity

/**
 * The push session: a tabbed site's start registers the device with the server's messaging module, and the
 * Communicate session is kept while its token lives, then registered again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CommunicateSessionRepositoryTest.TabbedSiteApp::class)
class CommunicateSessionRepositoryTest {
    /** The app on the stand-in's tabbed site, on a device whose push token the messaging service was given (onNewToken). */
    class TabbedSiteApp : KurogoApplication() {
        override fun onCreate() {
            server = KurogoStubServer.start(0).apply { setTokenLifetime(3) }
            getSharedPreferences(null as String?, Context.MODE_PRIVATE).edit().putString("KurogoURL", server.siteUrl("campus")).commit()
            getSharedPreferences("$packageName.GlobalPrefs", Context.MODE_PRIVATE).edit().putString("notifications.gcm.token", "fcm-token-1").commit()
            super.onCreate()
        }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun registersAtTheStartAndKeepsTheSessionUntilTheTokenExpires() {
        Robolectric.buildActivity(KurogoContentActivity::class.java).setup()
        val repository = KurogoApplication.instance.communicateSessionRepository
        // the start's registration: PushRegistration keeps the device id just after the session
        assertTrue(waitUntil { AppConfig.getGlobalPrefString("notifications.device_id", null) != null })
        val started = repository.loadSessionData()!!
        assertEquals(server.appUrl, started.host)
        assertEquals(started.deviceId, AppConfig.getGlobalPrefString("notifications.device_id", null))

        // expired: the device registers again (the server hands out a new token on each registration) ...
        Thread.sleep(maxOf(0, started.expirationTimestampSeconds * 1000 - System.currentTimeMillis() + 1_000))
        val renewed = session(repository)
        assertNotEquals(started.token, renewed.token)
        assertEquals(started.deviceId, renewed.deviceId)
        // ... and keeps the new session while its token lives
        assertEquals(renewed.token, session(repository).token)
    }

    /** The session as a messaging request asks for it; awaited apart, as a registration that is never sent never resumes it. */
    private fun session(repository: CommunicateSessionRepository) =
        runBlocking { withTimeout(10_000) { GlobalScope.async { repository.getCurrentCommunicateSessionData() }.await()!! } }

    companion object {
        lateinit var server: KurogoStubServer
    }
}
