package welbemex.kurogo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import host.ModuleScreen;

/** A page shown from the cache that changed on the server brings a reload prompt, whose action shows the new page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class ReloadPromptTest {
    @Test
    public void changedCachedPageOffersAReload() {
        ModuleActivity activity = ModuleScreen.start();
        String news = ModuleScreen.server.siteUrl("classic") + "/news/";   // max-age, X-Kurogo-Page-NotifyOnUpdate: 1, AutoRefreshStale: 0
        ModuleScreen.tap(activity.getCurrentFragment().webView, news);
        ModuleScreen.waitFor(() -> page(activity).contains("<h1>News"));
        String first = page(activity);
        activity.onBackPressed();
        ModuleScreen.waitFor(() -> page(activity).contains("Welcome to"));

        ModuleScreen.server.updatePages("classic");
        ModuleScreen.server.setPageLatency(500);   // the refresh's answer comes over a network, after the cached page is on screen
        try {
            ModuleScreen.tap(activity.getCurrentFragment().webView, news);   // from the cache, refreshed in the background
            ModuleScreen.waitFor(() -> activity.snackbar != null && activity.snackbar.isShown());
        } finally {
            ModuleScreen.server.setPageLatency(0);
        }
        assertEquals("the cached page shows first", first, page(activity));
        Button reload = activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Reload", reload.getText().toString());
        reload.performClick();
        ModuleScreen.waitFor(() -> page(activity).contains("<h1>News") && !page(activity).equals(first));
    }

    /**
     * A link tapped while the reload prompt shows queues the page's loader behind it; the page comes at
     * once, so its loader goes too, and Back after the prompt has gone is not ignored.
     */
    @Test
    public void linkTappedUnderTheReloadPromptLeavesNoLoader() {
        ModuleActivity activity = ModuleScreen.start();
        String site = ModuleScreen.server.siteUrl("classic");
        ModuleScreen.tap(activity.getCurrentFragment().webView, site + "/news/");
        ModuleScreen.waitFor(() -> page(activity).contains("<h1>News"));
        activity.onBackPressed();
        ModuleScreen.waitFor(() -> page(activity).contains("Welcome to"));
        ModuleScreen.server.updatePages("classic");
        ModuleScreen.server.setPageLatency(500);   // as above
        try {
            ModuleScreen.tap(activity.getCurrentFragment().webView, site + "/news/");
            ModuleScreen.waitFor(() -> activity.snackbar != null && activity.snackbar.isShown());
        } finally {
            ModuleScreen.server.setPageLatency(0);
        }
        ModuleScreen.tap(activity.getCurrentFragment().webView, site + "/home/");   // saved, so it shows at once
        ModuleScreen.waitFor(() -> page(activity).contains("Welcome to"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));   // the prompt's 5 s
        ModuleScreen.waitFor(() -> !activity.snackbar.isShown());
        activity.onBackPressed();
        assertTrue("Back on the home page leaves the app", activity.isFinishing());
    }

    /** What the current page's web view was given last ("" before it got any). */
    private static String page(ModuleActivity activity) {
        ShadowWebView.LoadDataWithBaseURL loaded = activity.getCurrentFragment() == null || activity.getCurrentFragment().webView == null
                ? null : shadowOf(activity.getCurrentFragment().webView).getLastLoadDataWithBaseURL();
        return loaded == null ? "" : loaded.data;
    }
}
