package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.Browser;
import host.ModuleScreen;
import welbemex.kurogo.activity.ModuleActivity;

/** Outside pages open in the in-app browser: back, forward, refresh, open outside; a PDF goes to a viewer app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class BrowserFragmentTest {
    @Test
    public void outsidePageOpensInTheBrowserWithItsControls() {
        ModuleActivity activity = ModuleScreen.start();
        String about = ModuleScreen.server.siteUrl("classic") + "/about/";
        String notifications = ModuleScreen.server.siteUrl("classic") + "/notifications/";
        assertTrue(ModuleScreen.tap(activity.getCurrentFragment().webView, about + "?_renvitro_type=external"));
        ModuleScreen.waitFor(() -> activity.getCurrentFragment() instanceof BrowserFragment && ModuleScreen.shown(activity.getCurrentFragment()));
        BrowserFragment browser = (BrowserFragment) activity.getCurrentFragment();
        WebView web = browser.webView;
        assertEquals(about, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        shadowOf(web).pushEntryToHistory(about);

        // a link of the outside page loads in place; back and forward walk the browser's history
        assertFalse(ModuleScreen.tap(web, notifications));
        shadowOf(web).getWebViewClient().onPageFinished(web, notifications);   // as the web view reports it
        assertTrue(browser.backButton.isEnabled());
        browser.backButton.performClick();
        assertEquals(about, browser.pageAddress);
        assertTrue(browser.forwardButton.isEnabled());
        browser.forwardButton.performClick();
        assertEquals(notifications, browser.pageAddress);

        // refresh, once the page's loader is gone (a task started under it yields to the load it shows), fetches the page shown again
        ModuleScreen.waitFor(() -> !activity.isLoadingNow());
        browser.refreshButton.performClick();
        ModuleScreen.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.startsWith(notifications));

        // open outside: the system browser gets the page
        ShadowActivity screen = shadowOf(activity);
        screen.clearNextStartedActivities();
        browser.externalButton.performClick();
        Intent outside = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.getDataString().startsWith(notifications));

        // a PDF that the page asks for is downloaded and handed to a viewer app
        String pdf = ModuleScreen.server.getAppUrl() + "/files/guide.pdf";
        assertFalse(ModuleScreen.tap(web, pdf));
        shadowOf(web).getWebViewClient().shouldInterceptRequest(web, Browser.get(pdf));
        ModuleScreen.waitFor(() -> screen.peekNextStartedActivity() != null);
        Intent viewer = screen.getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
    }
}
