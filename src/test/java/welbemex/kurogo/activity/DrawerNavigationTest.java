package welbemex.kurogo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static host.ModuleScreen.server;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.location4.AppConfig2;
import app.navigation.model.NavigationGroup;
import app.pagerefresh.CacheUtils;
import host.ModuleScreen;

/** A tap on an entry of the module screen's drawer (the site's navigation menu) opens its page; back returns home, and leaves the app from there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class DrawerNavigationTest {
    OkHttpClient client;   // the app's own, put back after the test (process-wide)

    @After
    public void restoreClient() {
        CacheUtils.okHttpClient = client;
    }

    @Test
    public void drawerEntryOpensItsPageAndBackReturnsHome() throws Exception {
        String site = server.siteUrl("classic");
        client = CacheUtils.getClient();
        // The site's menu comes after its theme (the network decides the order): the screen must still get it.
        CacheUtils.okHttpClient = client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("/menus.json")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            return chain.proceed(chain.request());
        }).build();
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup().get();
        ModuleActivityStartTest.shownPage(activity, "Welcome to Classic");
        View about = drawerRow(activity, "About");
        // the menu's footer text without a link shows in the menu's text colour
        assertEquals(AppConfig2.getSiteTheme().navmenuTextColor, ((TextView) activity.footerView).getCurrentTextColor());
        assertTrue("the drawer row does not react to a tap", about.performClick());
        assertTrue(ModuleActivityStartTest.shownPage(activity, "<h1>About").baseUrl.startsWith(site + "/about/"));
        // A second drawer entry takes the first one's place above the start page; back goes home.
        drawerRow(activity, "Notifications").performClick();
        ModuleActivityStartTest.shownPage(activity, "<h1>Notifications");
        activity.onBackPressed();
        assertTrue(ModuleActivityStartTest.shownPage(activity, "Welcome to Classic").baseUrl.startsWith(site + "/home/"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // A search from the drawer's search box, which stays open: back still reloads the page below.
        activity.searchView.setIconified(false);
        activity.searchView.setQuery("hours", true);
        ModuleActivityStartTest.shownPage(activity, "<h1>About");
        activity.onBackPressed();
        ModuleActivityStartTest.shownPage(activity, "Welcome to Classic");

        // Back on the start page leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Waits until the drawer list holds the entry of the site's navigation menu; returns its row as the list shows it. */
    static View drawerRow(ModuleActivity activity, String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ListAdapter adapter = activity.leftDrawerList.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                Object item = adapter.getItem(p);
                if (item instanceof NavigationGroup && title.equals(((NavigationGroup) item).title)) {
                    return adapter.getView(p, null, activity.leftDrawerList);
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no drawer entry " + title + " in " + activity.leftDrawerList.getAdapter());
    }
}
