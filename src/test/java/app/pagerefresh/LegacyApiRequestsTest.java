/*
 * Runs the legacy request classes against a stub server started on a free port; each test gets a
 * fresh server, and that server's "classic" site URL becomes the base URL. setUp first obtains the
 * app's dependencies, then resets the server state in AppConfig2 before it sets baseUrl. The tests
 * cover a hello reply filling AppConfig2, a menu reply reaching listeners on the main thread and
 * being kept per site, the parser refusing an error reply, and a nearby-site lookup showing a
 * prompt.
 */
package app.pagerefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.di.EntryPointHolder;
import app.location4.AppConfig2;
import app.navigation.model.NavigationMenu;
import app.util.DialogUtils;
import okhttp3.Response;
import stubs.server.KurogoStubServer;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

/** The legacy layer's requests against the Kurogo server: what they keep, show and refuse. */
@RunWith(RobolectricTestRunner.class)
public class LegacyApiRequestsTest {
    /**
     * A new stub server is started in setUp and stopped in tearDown, so no test sees another
     * test's server.
     */
    private KurogoStubServer server;
    private String site;

    @Before
    public void setUp() throws Exception {
        // The app's dependencies set up the shared HTTP client's interceptor, as a screen does first.
        EntryPointHolder.INSTANCE.getDependencies(KurogoApplication.instance);
        server = KurogoStubServer.start(0);
        site = server.siteUrl("classic");
        // AppConfig2 holds static state shared by every test, so it is reset before this test's
        // site is set as baseUrl.
        AppConfig2.resetServer();
        AppConfig2.baseUrl = site;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void helloKeepsTheSiteTheServerNames() {
        HelloRequest hello = new HelloRequest();
        hello.contextRef = new WeakReference<>(KurogoApplication.instance);
        // The hello request's key is used to fetch the reply through CacheUtils, and
        // handleResponse then applies that reply.
        Response response = CacheUtils.getResponse(KurogoApplication.instance, hello.getRequestKey());

        assertTrue(hello.handleResponse(response));
        // The reply names the same site the test set, so baseUrl stays the same while homeUrl, the
        // authority, the push module id, the device id and the cached app version are filled in.
        assertEquals(site, AppConfig2.baseUrl);
        assertTrue(AppConfig2.homeUrl.startsWith(site + "/home"));
        assertEquals("demo", AppConfig2.authority);
        assertEquals("notifications", AppConfig2.getPushModuleId());
        assertFalse(AppConfig2.deviceId.isEmpty());
        assertEquals("true", AppConfig.cachedAppVersion);
    }

    @Test
    public void menuIsHandedOnAndKeptForTheNextStart() throws Exception {
        List<NavigationMenu> updates = new ArrayList<>();
        AppConfig2.addSiteUpdateListener(new AppConfig2.SiteUpdateListener() {
            @Override
            public void navigationMenuUpdate(NavigationMenu navigationMenu) {
                updates.add(navigationMenu);
            }

            @Override
            public void userMenuUpdate(NavigationMenu userMenu) {
            }
        });
        // execute() returns before the reply arrives, so the loop below waits for the listener.
        new MenuRequest("navigation").execute();
        // The reply arrives on the HTTP client's thread; the listeners are told on the UI thread.
        for (int i = 0; i < 100 && updates.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Classic", AppConfig2.getNavigationMenu().getTitle());
        assertEquals(Arrays.asList(AppConfig2.getNavigationMenu()), updates);
        assertNull(AppConfig2.getUserMenu());

        // resetSite clears the menu held in memory, and loadNavigationMenu then reads back the
        // copy kept for the current site.
        AppConfig2.resetSite();
        assertNull(AppConfig2.getNavigationMenu());
        assertEquals("Classic", AppConfig2.loadNavigationMenu().getTitle());
        // Another site (the hello of a location) doesn't get this site's menu.
        AppConfig2.resetSite();
        AppConfig2.setHomeUrl(server.siteUrl("campus") + "/home");
        assertNull(AppConfig2.loadNavigationMenu());
        // The listener list is static, so it is emptied here to keep this listener out of later
        // tests.
        AppConfig2.siteUpdateListeners.clear();
    }

    @Test
    public void errorReplyIsNotHandedToTheRequest() throws Exception {
        List<JsonNode> handed = new ArrayList<>();
        ResponseParser parser = new ResponseParser();
        // Asks the outbound-link endpoint without its parameter; try-with-resources closes the
        // response afterwards.
        try (Response response = CacheUtils.fetchFresh(KurogoApplication.instance, site + "/kurogo/outbound_link.json")) {
            // On an error reply parseResponse returns false and never calls the callback; the
            // error's code and title are kept on the parser.
            assertFalse(parser.parseResponse(response.body().string(), json -> handed.add(json)));
        }

        assertTrue(handed.isEmpty());
        assertEquals(2, parser.error.code);
        assertEquals("Missing parameter", parser.error.title);
        assertFalse(parser.succeeded);
    }

    @Test
    public void nearbySiteIsOfferedInAPrompt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The prompt is shown on the current activity, set here by hand. isShowing starts false,
        // so the later assertion proves that this prompt set it.
        KurogoApplication.instance.currentActivity = activity;
        DialogUtils.isShowing = false;
        HashMap<String, List<String>> north = new HashMap<>();
        // The coordinates go in as single-value lists under the same query-parameter names the
        // app's URLs use.
        north.put("_renvitro_lat", Arrays.asList("52.52"));
        north.put("_renvitro_lon", Arrays.asList("13.40"));

        // doInBackground runs directly on the test thread; the main looper is then idled so any
        // work posted from it, such as showing the dialog, runs.
        new LocateSiteTask(activity, north).doInBackground(new Void[0]);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(DialogUtils.isShowing);
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals("You are near Campus. Switch to this site?", message.getText().toString());
    }
}
