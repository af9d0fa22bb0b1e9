/*
 * Each test starts a KurogoStubServer, points AppConfig.lastAppUrl at it, builds a new
 * ApiSequencer for one of the server's sites and waits up to 20 seconds for the first value of one
 * of the sequencer's flows. The sequencer runs on a real HttpFetcher through ApiRequestRunner, a
 * location source that never emits, and a SiteUrlStore seeded with the site under "KurogoURL". Its
 * error callback throws AssertionError, so any failure it reports fails the test. Teardown cancels
 * the shared scope before stopping the server.
 */
package welbemex.kurogo.api.updated

import android.graphics.Color
import android.os.Bundle
import app.location3.LocationFlowSource
import app.location3.LocationResult2
import app.pagerefresh.HttpFetcher
import app.pagerefresh.SiteUrlStore
import com.welbemex.imodo.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import resources.ResourceProvider
import stubs.server.KurogoStubServer
import welbemex.kurogo.application.AppConfig
import welbemex.kurogo.location.LocationRequestConfig

/** The API sequencer against the stand-in server: hello, then the site's config and the sites list. */
@RunWith(RobolectricTestRunner::class)
class ApiSequencerTest {
    private lateinit var server: KurogoStubServer
    /**
     * With a SupervisorJob, one failing coroutine does not cancel the others; the scope is shared
     * by the sequencer and its SiteUrlStore.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Port 0 is passed, and the tests read the address back from appUrl and siteUrl rather
        // than fixing one.
        server = KurogoStubServer.start(0)
        // Set before any sequencer is built, so its requests go to this server.
        AppConfig.lastAppUrl = server.appUrl
    }

    @After
    fun stop() {
        scope.cancel()
        server.stop()
    }

    /**
     * Called inside each test, so no sequencer or flow state carries over between tests; only the
     * site URL changes.
     */
    private fun sequencer(site: String) = ApiSequencer(
        context, scope, ResourceProvider(context), ApiRequestRunner(HttpFetcher()),
        object : LocationFlowSource {
            // An emptyFlow completes without emitting, so the sequencer never receives a location.
            override fun observeLocations(config: LocationRequestConfig) = emptyFlow<LocationResult2>()
        },
        SiteUrlStore(Bundle().apply { putString("KurogoURL", site) }, context.getSharedPreferences("sites", 0), scope),
        MutableStateFlow(null), emptyFlow(), emptyFlow(),
        { message, error -> throw AssertionError(message, error) }, { false }, {}, { null },
    )

    @Test
    fun siteConfigBecomesTheSiteTheme() = runBlocking {
        // withTimeout turns a flow that never emits into a TimeoutCancellationException instead of
        // a hung test; first() takes only the first config.
        val config = withTimeout(20_000) { sequencer(server.siteUrl("campus")).siteConfigFlow.first() }
        val theme = config.siteTheme
        assertEquals(Color.parseColor("#1E5AA0"), theme.topNavigationBarTheme.backgroundColor)
        assertEquals("light", theme.topNavigationBarTheme.iconStyle)
        assertEquals(Color.parseColor("#C62828"), theme.bottomTabBarTheme.badgeBackgroundColor)
        assertEquals(Color.parseColor("#5F6368"), theme.bottomTabBarTheme.unselectedItemColor)
        assertTrue(config.navigationGroupLinks.containsKey("main"))
        assertTrue(config.siteHomeHasTopHavBar)
    }

    @Test
    fun tabBarWithoutThemeColoursTakesTheDefaults() = runBlocking {
        // The "classic" site's tab bar gives no theme colours, so selected-item and badge-text
        // colours come from the app's R.color defaults, while the top bar still takes the site's
        // colour.
        val theme = withTimeout(20_000) { sequencer(server.siteUrl("classic")).siteConfigFlow.first() }.siteTheme
        assertEquals(Color.parseColor("#2E7D32"), theme.topNavigationBarTheme.backgroundColor)
        assertEquals(context.getColor(R.color.defaultTabBarSelectedItemColor), theme.bottomTabBarTheme.selectedItemColor)
        assertEquals(context.getColor(R.color.defaultTabBarBadgeTextColor), theme.bottomTabBarTheme.badgeTextColor)
    }

    @Test
    fun currentSiteIsFoundInTheSitesList() = runBlocking {
        // siteGroup is nullable; with ?. a missing group fails the assertion with null rather than
        // throwing.
        val site = withTimeout(20_000) { sequencer(server.siteUrl("campus")).currentSiteFlow.first() }
        assertEquals("campus", site.id)
        assertEquals("north", site.siteGroup?.id)
    }
}
