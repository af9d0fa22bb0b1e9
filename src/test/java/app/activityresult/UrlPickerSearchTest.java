/*
 * Drives a URL picker through a site search, starting from the navigation menu. With the hello
 * flag set, the picker starts and a navigation menu request runs. The test then polls the main
 * looper until the picker's search view appears. Submitting a query must set result code 111, with
 * a "url" extra that points at the site's /about/ page and carries the query as its filter, and
 * must finish the picker. Set-up points AppConfig2 at the classic site. Tear-down clears its
 * update listeners and resets the server, so no test inherits them.
 */
package app.activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.location4.AppConfig2;
import app.pagerefresh.MenuRequest;
import host.ModuleScreen;
import welbemex.kurogo.application.KurogoApplication;

/**
 * Search from the navigation menu of a URL picker (the screens the module screen opens for a
 * result): the site's search form builds the URL, which goes back to the caller as result 111.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class UrlPickerSearchTest {
    @Before
    public void setUp() {
        // Set before each test, so the menu request and the URL expected in the assertions use the
        // same site address.
        AppConfig2.baseUrl = ModuleScreen.server.siteUrl("classic");
    }

    @After
    public void tearDown() {
        AppConfig2.siteUpdateListeners.clear();
        AppConfig2.resetServer();
    }

    @Test
    public void searchOfTheMenuReturnsItsUrlAsResult111() throws Exception {
        KurogoApplication.helloReceived = true;   // as after the site's hello (HelloTask)
        UrlPickerActivity picker = Robolectric.buildActivity(UrlPickerActivity.class, new Intent()).setup().get();
        new MenuRequest("navigation").execute();
        // Polls at most 100 times, 50 ms apart, for about five seconds in all. Each pass sleeps
        // for the request's background work and then idles the main looper so that posted UI
        // updates run. The loop ends early once the search view exists.
        for (int i = 0; i < 100 && picker.searchView == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no search in the menu", picker.searchView);

        // Passing true submits the query as well as setting the text. The result is read right
        // after this call with no idling in between.
        picker.searchView.setQuery("library hours", true);

        assertEquals(111, shadowOf(picker).getResultCode());
        Uri url = Uri.parse(shadowOf(picker).getResultIntent().getStringExtra("url"));
        // Clearing the query leaves only the page address; the search parameter is checked on its
        // own below.
        assertEquals(ModuleScreen.server.siteUrl("classic") + "/about/", url.buildUpon().clearQuery().build().toString());
        assertEquals("library hours", url.getQueryParameter("filter"));
        assertTrue(picker.isFinishing());
    }
}
