/*
 * Drives LoginRenviTroContentRequestHandler directly with ContentRequests built from URLs under a
 * fixed example.com base. It checks which result the handler gives for three kinds of login URL:
 * the server's login page, a sign-in on another host, and the app's login return. A recording
 * LoginParamsHandler captures what the login return hands on. An external login presenter on an
 * unconfined scope lets the other-host sign-in be tried twice in a row.
 */
package welbemex.kurogo.content.requesthandler.renvitro.login

import android.net.Uri
import app.content.ContentRequest
import app.content.JavaScriptPostInterceptHelper
import app.login.handler.LoginParams
import app.login.handler.LoginParamsHandler
import app.pagerefresh.HttpRequestParams
import app.pipeline.ContentRequestResult
import app.renvitro.RenviTroCreator
import j.a.app.LoginUrls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import welbemex.kurogo.activity.ActivityLifecycleMonitor

/**
 * Which login handler of the content pipeline takes a login URL: the server's login page loads in
 * the tab (returning to the page it was opened from), another sign-in goes to the login activity
 * once at a time, and the app's login-return URL hands its parameters on.
 */
@RunWith(RobolectricTestRunner::class)
class LoginRenviTroContentRequestHandlerTest {
    /**
     * Filled only by the stub handler below, in call order.
     */
    private val returned = mutableListOf<LoginParams>()
    private lateinit var handler: LoginRenviTroContentRequestHandler

    @Before
    fun setUp() {
        // The base and site URLs that every request URL in these tests is built under; request()
        // uses !!, so a URL that create rejects fails with a NullPointerException.
        RenviTroCreator.init({ "http://example.com" }, { "http://example.com/site" })
        // Accepts any LoginParams and records them, so the login-return test can read what was
        // passed on.
        val loginParamsHandler = object : LoginParamsHandler {
            override fun handle(loginParams: LoginParams) {
                returned += loginParams
            }

            override fun canHandle(loginParams: LoginParams) = true
        }
        // Dispatchers.Unconfined starts the presenter's coroutines at once on the calling thread,
        // so its effects exist before handleContentRequest returns.
        handler = LoginRenviTroContentRequestHandler(
            JavaScriptPostInterceptHelper(),
            loginParamsHandler,
            ExternalLoginContentPresenter(CoroutineScope(Dispatchers.Unconfined), ActivityLifecycleMonitor()),
        )
    }

    /**
     * The referrer becomes referringContentRequest, which the login-page test expects in the
     * loaded URL as _kgologin_from_url.
     */
    private fun request(url: String, referrer: ContentRequest? = null) =
        ContentRequest(RenviTroCreator.create(url)!!, HttpRequestParams(url), referringContentRequest = referrer)

    @Test
    fun serverLoginPageLoadsInTheTabAndReturnsToTheReferringPage() {
        val page = request("http://example.com/site/news/")
        val login = request("http://example.com/site/login/?_kgologin_action=login&_kgologin_authority=demo", page)
        assertTrue(handler.canHandleContentRequest(login))
        // The cast throws if the handler returns any other result type.
        val result = handler.handleContentRequest(login) as ContentRequestResult.AddToContentStack
        val loaded = Uri.parse(result.contentRequest.requestParams.requestUrl)
        assertEquals("/site/login/", loaded.path)
        assertEquals("demo", loaded.getQueryParameter("_kgologin_authority"))
        // Checked with startsWith, so anything appended after the referring page's URL still
        // passes.
        assertTrue(loaded.getQueryParameter("_kgologin_from_url")!!.startsWith("http://example.com/site/news/"))
    }

    @Test
    fun otherSignInOpensTheLoginActivityOnlyOnceAtATime() {
        // The host lies outside example.com, so this is not the server's own login page.
        val signIn = request("https://sso.example.org/auth?_kgologin_action=login&_kgologin_authority=campus")
        assertTrue(handler.canHandleContentRequest(signIn))
        assertSame(ContentRequestResult.Finished.instance, handler.handleContentRequest(signIn))
        // A second call on the same handler, with nothing completing the first sign-in in between,
        // gives NotHandled.
        val again = handler.handleContentRequest(signIn)
        assertTrue(again is ContentRequestResult.NotHandled)
        // A plain page URL with no login action is refused by canHandleContentRequest.
        assertFalse(handler.canHandleContentRequest(request("http://example.com/site/news/")))
    }

    @Test
    fun loginReturnHandsItsParametersOn() {
        // Status 1 with authority demo should arrive as one successful LoginParams for demo.
        val back = request(LoginUrls.LOGIN_RETURN_URL + "?_kgologin_action=login&_kgologin_status=1&_kgologin_authority=demo")
        assertTrue(handler.canHandleContentRequest(back))
        assertSame(ContentRequestResult.Finished.instance, handler.handleContentRequest(back))
        assertEquals(1, returned.size)
        assertTrue(returned[0].isSuccess)
        assertEquals("demo", returned[0].authority)
    }
}
