package welbemex.kurogo.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import app.di.EntryPointHolder
import app.location4.AppConfig2
import app.util.CachePolicy
import com.squareup.picasso.PicassoProvider
import j.a.app.LoginUrls
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.login.LoginResultDataPersistor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.KurogoStubServer
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.application.KurogoApplication
import welbemex.kurogo.login.ExplicitLogoutCommand
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sign-in on a site without tabs: the server's login page (in the browser tab) sends the user back
 * to <pkg>://kgologin_return, the login screen redeems the return API (logout token and user
 * attributes kept) and opens the page the login came from; sign-out redeems the logout token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginReturnTest.ClassicSiteApp::class)
class LoginReturnTest {
    /** The app as installed with its KurogoURL setting on the stand-in's site without tabs. */
    class ClassicSiteApp : KurogoApplication() {
        override fun onCreate() {
            server = KurogoStubServer.start(0)
            getSharedPreferences(null as String?, Context.MODE_PRIVATE).edit().putString("KurogoURL", server.siteUrl("classic")).commit()
            super.onCreate()
        }
    }

    @Before
    fun setUp() {
        val holder = EntryPointHolder::class.java.getDeclaredField("dependencies")
        holder.isAccessible = true
        holder.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PicassoProvider::class.java, app.packageName + ".com.squareup.picasso")
    }

    @After
    fun tearDown() {
        server.stop()
        AppConfig.rootServer = null
        AppConfig2.resetServer()
    }

    @Test
    fun loginReturnSignsInAndTheLogoutTokenSignsOut() {
        val site = server.siteUrl("classic")
        val back = signInInBrowser(site, site + "/about/")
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
        // The login is kept: its logout token API and the user's attributes (the site's login option clears the cookies).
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

    /** What the user does in the browser tab: the login form posted; the server's redirect back to the app. */
    private fun signInInBrowser(site: String, from: String): String {
        val connection = URL("$site/login/login").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        val form = "username=alice&password=wonderland&_kgologin_authority=demo&_kgologin_from_url=" + URLEncoder.encode(from, "UTF-8")
        connection.outputStream.use { it.write(form.toByteArray()) }
        assertEquals(302, connection.responseCode)
        return connection.getHeaderField("Location")
    }

    companion object {
        lateinit var server: KurogoStubServer
    }
}
