package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import app.browser.KgoFragment;
import app.location4.AppConfig2;
import host.ModuleScreen;
import welbemex.kurogo.activity.ModuleActivity;

/** Links of other schemes on a page of the module screen go to the apps that handle them, the app's own to the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class UrlSchemesTest {
    @Test
    public void linksOfOtherSchemesGoToTheirApps() {
        ModuleActivity activity = ModuleScreen.start();
        ShadowActivity screen = shadowOf(activity);
        WebView page = activity.getCurrentFragment().webView;
        screen.clearNextStartedActivities();

        for (String url : new String[]{"tel:+15550100", "mailto:help@example.org", "sms:+15550100"}) {
            assertTrue(url, ModuleScreen.tap(page, url));
            Intent next = screen.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertEquals(url, next.getDataString());
        }

        assertTrue(ModuleScreen.tap(page, "intent://scan/#Intent;scheme=zxing;package=org.example.scanner;end"));
        Intent described = screen.getNextStartedActivity();
        assertEquals("org.example.scanner", described.getPackage());
        assertEquals("zxing://scan/", described.getDataString());

        assertTrue(ModuleScreen.tap(page, "webcal://127.0.0.1:" + ModuleScreen.server.getPort() + "/files/events.ics"));
        Intent calendar = screen.getNextStartedActivity();
        assertEquals("text/calendar", calendar.getType());
        assertTrue(calendar.getDataString(), calendar.getDataString().startsWith("https://127.0.0.1:" + ModuleScreen.server.getPort() + "/files/events.ics"));

        assertTrue(ModuleScreen.tap(page, ModuleScreen.server.getAppUrl() + "/files/events.ics?_renvitro_download=1"));
        ModuleScreen.waitFor(() -> screen.peekNextStartedActivity() != null);
        assertEquals("text/calendar", screen.getNextStartedActivity().getType());

        ComponentName otherApp = new ComponentName("org.example.campusapp", "org.example.campusapp.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(otherApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(otherApp, launcher);
        assertTrue(ModuleScreen.tap(page, ModuleScreen.server.getAppUrl() + "/campusapp?_renvitro_type=native_app&_renvitro_nativeappreference=org.example.campusapp"));
        assertEquals(otherApp, screen.getNextStartedActivity().getComponent());

        // a data: URL is no app's: the web view shows it in place
        assertFalse(ModuleScreen.tap(page, "data:text/html,<p>inline</p>"));
        assertNull(screen.getNextStartedActivity());
    }

    /** The app's own "reset server" link forgets the app's data and starts the app again (splash, hello, home). */
    @Test
    public void resetServerLinkStartsTheAppAgain() {
        ModuleActivity activity = ModuleScreen.start();
        KgoFragment before = (KgoFragment) activity.getCurrentFragment();
        assertTrue(ModuleScreen.tap(before.webView, "kgonative://resetserver"));
        // the splash may have handed on to the new home page already (the stand-in answers at once)
        ModuleScreen.waitFor(() -> activity.getCurrentFragment() instanceof KgoFragment && activity.getCurrentFragment() != before && ModuleScreen.shown(activity.getCurrentFragment()));
    }

    /** A site-switch link in the server's form (_renvitro_type=site) makes the linked site the app's and opens its home page. */
    @Test
    public void siteSwitchLinkTakesTheAppToThatSite() {
        ModuleActivity activity = ModuleScreen.start();
        String campus = ModuleScreen.server.siteUrl("campus");
        ModuleScreen.server.setLegacy("campus", true);   // a site of the module screen, as this one is
        try {
            assertTrue(ModuleScreen.tap(activity.getCurrentFragment().webView, campus + "/?_renvitro_type=site&_renvitro_siteswitch=campus"));
            ModuleScreen.waitFor(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getTag().startsWith(campus + "/home/"));
            assertTrue(AppConfig2.siteUrl, AppConfig2.siteUrl.startsWith(campus));
        } finally {
            ModuleScreen.server.setLegacy("campus", false);
        }
    }
}
