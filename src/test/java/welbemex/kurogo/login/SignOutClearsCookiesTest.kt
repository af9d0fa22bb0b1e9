package welbemex.kurogo.login

import android.os.Looper
import android.webkit.CookieManager
import app.login.LoginResultDataPersistor
import app.pagerefresh.CacheUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.KurogoStubServer
import welbemex.kurogo.api.updated.LoginApiResponse
import welbemex.kurogo.application.AppConfig

/**
 * Signing out of an authority whose session the server no longer knows (no return page to go to)
 * clears every cookie of the app, the HTTP client's and the WebView's.
 */
@RunWith(RobolectricTestRunner::class)
class SignOutClearsCookiesTest {
    @Test
    fun signOutWithoutReturnPageClearsAllCookies() {
        val server = KurogoStubServer.start(0)
        try {
            val site = server.siteUrl("campus")
            AppConfig.rootServer = site
            // Sign in as the login page does: the return API hands over the session and the logout token API.
            val client = CacheUtils.getClient()
            val redirect = client.newCall(Request.Builder().url("$site/login/login?username=alice&password=wonderland").build())
                .execute().use { it.header("Location") }!!
            val returnApi = redirect.replaceBefore("://", "http").toHttpUrl().queryParameter("_kgologin_return_api")!!
            val login = client.newCall(Request.Builder().url(returnApi).build()).execute().use { it.body!!.string() }
            LoginResultDataPersistor.persistLoginResult(LoginApiResponse.fromJson(login), null)
            CookieManager.getInstance().setCookie(site, "web=1")
            assertTrue(CookieManager.getInstance().getCookie(site).contains("kgo_session"))

            // The session ends elsewhere (its logout token is used up) ...
            val logoutApi = AppConfig.getGlobalPreferences().getString(LoginResultDataPersistor.logoutTokenKey("demo"), null)
            assertNotNull(logoutApi)
            OkHttpClient().newCall(Request.Builder().url(java.net.URLDecoder.decode(logoutApi, "UTF-8")).build()).execute().close()

            // ... then the app signs out of it.
            val job = GlobalScope.launch { ExplicitLogoutCommand().signOutAll(null, listOf("demo")) }
            for (i in 0 until 100) {
                if (job.isCompleted) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            assertTrue(job.isCompleted)
            val left = CookieManager.getInstance().getCookie(site)
            assertTrue(left.orEmpty(), left.isNullOrEmpty())
        } finally {
            AppConfig.rootServer = null
            server.stop()
        }
    }
}
