package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.activity.NotificationActivity;

/**
 * The version check at the app's start and the site switch: a hello with tabs takes the launcher to the tabbed
 * screen; a later hello without them (the server moved the site to the legacy screen) takes the app back to the
 * module screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends ContentServer {
    @After
    public void tabsBack() {
        server.setLegacy("campus", false);
    }

    @Test
    public void launcherHandsATabbedSiteToTheTabbedScreenWhichHandsItBackWhenTheTabsGo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentScreen.prepare();
        ModuleActivity launcher = Robolectric.buildActivity(ModuleActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent tabbed = ContentScreen.await("the tabbed screen", () -> nextScreen(launcher));
        assertEquals(KurogoContentActivity.class.getName(), tabbed.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        KurogoContentActivity activity = Robolectric.buildActivity(KurogoContentActivity.class, tabbed).setup().get();
        ContentScreen.page(activity);
        server.setLegacy("campus", true);
        // the next page brings the new deploy's state
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.siteUrl("campus") + "/home/contact")));
        Intent legacy = ContentScreen.await("the module screen", () -> nextScreen(activity));
        assertEquals(ModuleActivity.class.getName(), legacy.getComponent().getClassName());
        assertTrue(legacy.getStringExtra("url").startsWith(server.siteUrl("campus")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void siteSwitchLinkAsTheServerSendsItTakesTheAppToThatSite() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        ContentScreen.page(activity);
        // the navigation footer's link: a page URL whose RenviTro type is "site"
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(server.siteUrl("classic") + "/home/?_renvitro_type=site&_renvitro_siteswitch=classic")));
        Intent legacy = ContentScreen.await("the module screen", () -> nextScreen(activity));
        assertEquals(ModuleActivity.class.getName(), legacy.getComponent().getClassName());
        assertTrue(legacy.getStringExtra("url").startsWith(server.siteUrl("classic")));
    }

    /** A tapped notification's link on a tabbed site opens in the tabbed screen, as on the module screen. */
    @Test
    public void notificationLinkOpensInTheTabbedScreen() throws Exception {
        ContentScreen.prepare();
        String link = server.siteUrl("campus") + "/events/";
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("url", link);
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        ModuleActivity start = Robolectric.buildActivity(ModuleActivity.class, shadowOf(notification).getNextStartedActivity()).setup().get();
        Intent tabbed = ContentScreen.await("the tabbed screen", () -> nextScreen(start));
        KurogoContentActivity activity = Robolectric.buildActivity(KurogoContentActivity.class, tabbed).setup().get();
        assertNotNull(ContentScreen.await("the message's page", () -> ContentNavigationTest.shown(activity, link)));
    }

    /** The next screen the activity started, past its location permission request (the system's, which Robolectric may give a component). */
    private static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent() != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) ? next : null;
    }
}
