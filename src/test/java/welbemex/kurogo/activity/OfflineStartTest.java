package welbemex.kurogo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static host.ModuleScreen.server;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welbemex.imodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.browser.BaseWebFragment;
import host.ModuleScreen;
import welbemex.kurogo.content.KurogoContentActivity;

import stubs.server.KurogoStubServer;

/**
 * Offline: a start without network shows no page but the "not connected" dialog
 * (ModuleActivity.onResume; LaunchIntentHandler navigates nothing offline); when the network comes
 * back (NetworkRetryTask) the dialog closes and the start goes on to the home page. A network lost
 * later leaves the pages in the cache: the drawer and back show those (ModuleActivity.menuClick, ReloadTask) and no others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class OfflineStartTest {

    @Test
    public void startWithoutNetworkAsksForItAndGoesOnHomeWhenItComesBack() throws Exception {
        ActivityController<ModuleActivity> earlier = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup();
        ModuleActivityStartTest.shownPage(earlier.get(), "Welcome to Classic");   // an earlier start, online
        earlier.pause().stop().destroy();
        network(false);

        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_not_connected_detail), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(activity.getCurrentFragment());

        for (ConnectivityManager.NetworkCallback callback : network(true).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        String shown = ModuleActivityStartTest.shownPage(activity, "Welcome to Classic").baseUrl;
        assertTrue(shown, shown.startsWith(server.siteUrl("classic") + "/home/"));
        assertFalse(dialog.isShowing());
    }

    /** A first start without network on a site with tabs goes on, once it comes back, to the tabs as a start online does. */
    @Test
    @Config(application = OfflineCampus.class)
    public void firstStartWithoutNetworkGoesOnToTheTabsWhenItComesBack() throws Exception {
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        server.setDropped("/hello.json", false);
        for (ConnectivityManager.NetworkCallback callback : network(true).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        ModuleScreen.waitFor(activity::isFinishing);
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(next.getComponent()));
        }
        assertTrue(started.toString(), started.contains(new ComponentName(activity, KurogoContentActivity.class).toString()));
        assertFalse(started.toString(), started.contains(new ComponentName(activity, ErrorActivity.class).toString()));
    }

    /** The app installed on the stand-in's site with tabs, started for the first time without network. */
    public static class OfflineCampus extends ModuleScreen.ClassicSite {
        @Override
        protected String kurogoUrl() {   // set before the app's own start
            network(false);
            server.setDropped("/hello.json", true);   // its hello gets no answer
            return server.siteUrl("campus");
        }
    }

    @Test
    public void offlineTheDrawerShowsCachedPagesOnly() throws Exception {
        String site = server.siteUrl("classic");
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup().get();
        ModuleActivityStartTest.shownPage(activity, "Welcome to Classic");   // kept in the cache (max-age: site.json pageHeaders)
        BaseWebFragment home = activity.getCurrentFragment();
        DrawerNavigationTest.drawerRow(activity, "About").performClick();
        ModuleActivityStartTest.shownPage(activity, "<h1>About");
        network(false);
        server.stop();   // nothing answers any more
        try {
            DrawerNavigationTest.drawerRow(activity, "Notifications").performClick();   // never loaded: not in the cache
            assertEquals(activity.getString(R.string.error_connection_not_established_detail), ShadowToast.getTextOfLatestToast());
            ModuleActivityStartTest.shownPage(activity, "<h1>About");   // no load: About stays
            BaseWebFragment about = activity.getCurrentFragment();
            activity.onBackPressed();   // back shows the cached home page too, with no error
            assertTrue(ModuleActivityStartTest.shownPage(activity, "Welcome to Classic").baseUrl.startsWith(site + "/home/"));
            assertEquals(1, ShadowToast.shownToastCount());
            DrawerNavigationTest.drawerRow(activity, "Home").performClick();
            ModuleScreen.waitFor(() -> activity.getCurrentFragment() != home && activity.getCurrentFragment() != about);   // loaded anew, not the one on the back stack
            assertTrue(ModuleActivityStartTest.shownPage(activity, "Welcome to Classic").baseUrl.startsWith(site + "/home/"));
        } finally {
            ModuleScreen.server = KurogoStubServer.start(0);   // for the next test
        }
    }

    private static ShadowConnectivityManager network(boolean connected) {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return network;
    }
}
