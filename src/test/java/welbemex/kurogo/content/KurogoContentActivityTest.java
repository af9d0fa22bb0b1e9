package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import java.lang.reflect.Field;

import app.di.EntryPointHolder;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.KurogoStubServer;

/**
 * The tabbed content screen: it asks the server (the stand-in, whose "campus" site the manifest's
 * KurogoURL names) for hello, builds one tab per tabInfo item and shows the first tab's page.
 */
@RunWith(RobolectricTestRunner.class)
public class KurogoContentActivityTest {

    /** The app builds its dependencies once per process: drop those an earlier test's Application built. */
    @Before
    public void forgetEarlierDependencies() throws Exception {
        Field dependencies = EntryPointHolder.class.getDeclaredField("dependencies");
        dependencies.setAccessible(true);
        dependencies.set(null, null);
    }

    @Test
    public void opensTheSiteWithItsTabsAndShowsTheFirstTabsPage() throws Exception {
        KurogoStubServer server = KurogoStubServer.start();
        try {
            KurogoContentActivity activity = Robolectric.buildActivity(KurogoContentActivity.class).setup().get();
            ShadowWebView.LoadDataWithBaseURL page = null;
            for (int i = 0; i < 300 && page == null; i++) {   // the requests run on OkHttp's threads
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                WebView webView = ContentScreen.find(activity.getWindow().getDecorView(), WebView.class);
                page = webView == null ? null : shadowOf(webView).getLastLoadDataWithBaseURL();
            }
            assertNotNull("no page shown", page);
            assertTrue(page.baseUrl, page.baseUrl.startsWith(server.siteUrl("campus") + "/home/"));
            assertTrue(page.data, page.data.contains("Welcome to Campus"));

            BottomNavigationView tabs = ContentScreen.find(activity.getWindow().getDecorView(), BottomNavigationView.class);
            Menu menu = tabs.getMenu();
            assertEquals(4, menu.size());
            assertEquals("Home", menu.getItem(0).getTitle().toString());
            assertEquals("Alerts", menu.getItem(3).getTitle().toString());
            // Alerts is the messages tab (iconType "messages"): it shows the unread count of the hello's state, here
            // the stand-in's two running messages that this device has not viewed; the other tabs have no badge.
            BadgeDrawable badge = ContentScreen.await("the badge", () -> tabs.getBadge(menu.getItem(3).getItemId()));
            assertEquals(2, badge.getNumber());
            assertTrue(badge.isVisible());
            assertNull(tabs.getBadge(menu.getItem(0).getItemId()));
        } finally {
            server.stop();
        }
    }
}
