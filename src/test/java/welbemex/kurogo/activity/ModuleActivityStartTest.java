package welbemex.kurogo.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.ModuleScreen.server;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import host.ModuleScreen;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;

/** The app's start on a site without tabs: the launcher says hello to the server and shows the site's home page; a notification tap opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class ModuleActivityStartTest {
    @Test
    public void launcherShowsTheHomePageOfTheSite() throws Exception {
        ModuleActivity activity = start();
        String shown = shownPage(activity, "Welcome to Classic").baseUrl;
        assertTrue(shown, shown.startsWith(server.siteUrl("classic") + "/home/"));
    }

    /** Issue 5 job 10: a tapped notification opens its page in the running module screen (singleTask: onNewIntent). */
    @Test
    public void notificationTapOpensItsPageInTheRunningScreen() throws Exception {
        ActivityController<ModuleActivity> screen = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup();
        shownPage(screen.get(), "Welcome to Classic");
        screen.pause().stop();   // the notification's screen comes to the front
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("url", server.siteUrl("classic") + "/about/");
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent opened = shadowOf(notification).getNextStartedActivity();
        assertTrue(notification.isFinishing());
        screen.newIntent(opened).restart().resume();
        assertTrue(shownPage(screen.get(), "<h1>About").baseUrl.startsWith(server.siteUrl("classic") + "/about/"));
    }

    /** Issue 5 job 10: a tapped link of the site (deep link) starts the app on that page instead of the home page. */
    @Test
    public void deepLinkStartsOnItsPage() throws Exception {
        ModuleScreen.launchIntent();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.siteUrl("classic") + "/about/"), RuntimeEnvironment.getApplication(), ModuleActivity.class);
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, link).setup().get();
        assertTrue(shownPage(activity, "<h1>About").baseUrl.startsWith(server.siteUrl("classic") + "/about/"));
    }

    private static ModuleActivity start() {
        return Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup().get();
    }

    /** Waits until the screen's current page is a KgoFragment whose web view shows the text; returns what it loaded. */
    static ShadowWebView.LoadDataWithBaseURL shownPage(ModuleActivity activity, String text) throws InterruptedException {
        BaseWebFragment page = null;
        ShadowWebView.LoadDataWithBaseURL loaded = null;
        for (int i = 0; i < 100 && !(loaded != null && loaded.data.contains(text)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            page = activity.getCurrentFragment();
            loaded = page instanceof KgoFragment && page.webView != null ? shadowOf(page.webView).getLastLoadDataWithBaseURL() : null;
        }
        assertTrue(String.valueOf(activity.getSupportFragmentManager().getFragments()), page instanceof KgoFragment);
        assertNotNull(loaded);
        assertTrue(loaded.data, loaded.data.contains(text));
        return loaded;
    }
}
