package welbemex.kurogo.activity

import android.content.Intent
import android.os.Looper
import app.util.CachePolicy
import host.Browser
import host.ModuleScreen
import j.a.app.LoginUrls
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.login.LoginResultDataPersistor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.login.ExplicitLogoutCommand

/**
 * Sign-in on a site without tabs: the server's login page (in the browser tab) sends the user back
 * to <pkg>://kgologin_return, the login screen redeems the return API (logout token and user
 * attributes kept) and opens the page the login came from; sign-out redeems the logout token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ModuleScreen.ClassicSite::class)
class LoginReturnTest {
    @Test
    fun loginReturnSignsInAndTheLogoutTokenSignsOut() {
        val site = ModuleScreen.server.siteUrl("classic")
        val back = Browser.signIn(site, site + "/about/")
        assertTrue(back, back.startsWith(LoginUrls.LOGIN_RETURN_URL))

        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtras(CachePolicy.parseQuery(back))
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        val started = mutableListOf<Intent>()
        for (i in 0 until 200) {
            generateSequence { shadowOf(login).nextStartedActivity }.forEach { started += it }
            if (started.any { it.component != null }) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val next = started.firstOrNull { it.component != null }
        assertEquals(started.toString(), ModuleActivity::class.java.name, next?.component?.className)
        assertEquals(site + "/about/", next!!.getStringExtra("url"))
        assertTrue(login.isFinishing)
        // The login is kept: its logout token API and the user's attributes.
        val prefs = AppConfig.getGlobalPreferences()
        assertTrue(prefs.getString(LoginResultDataPersistor.logoutTokenKey("demo"), null)!!.contains("logout.json"))
        assertTrue(prefs.getString(LoginResultDataPersistor.userAttributesKey("demo"), null)!!.contains("Alice Adams"))

        // Sign-out redeems the logout token: the server answers a logout, and the app forgets the login.
        val job = GlobalScope.launch { ExplicitLogoutCommand().signOutAll(null, listOf("demo")) }
        for (i in 0 until 200) {
            if (job.isCompleted) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(job.isCompleted)
        assertFalse(prefs.contains(LoginResultDataPersistor.logoutTokenKey("demo")))
        assertFalse(prefs.contains(LoginResultDataPersistor.userAttributesKey("demo")))
    }
}
