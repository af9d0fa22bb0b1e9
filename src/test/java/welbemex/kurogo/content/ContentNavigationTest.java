package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welbemex.imodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.browser.KgoFragment;
import app.pagerefresh.CacheUtils;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.activity.ModuleActivity;


/** The screen's own navigation: the offline bar, app links (the app's own among them) and the back button. */
@RunWith(RobolectricTestRunner.class)
public class ContentNavigationTest extends ContentServer {
    @Test
    public void appLinkOpensInTheFirstTabAndBackReturnsBeforeLeaving() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        ContentScreen.page(activity);
        String site = server.siteUrl("campus");

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(site + "/events/")));
        assertNotNull(ContentScreen.await("the linked page", () -> shown(activity, site + "/events/")));

        activity.onBackPressed();
        assertNotNull(ContentScreen.await("the home page again", () -> shown(activity, site + "/home/")));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The app's own "reset server" link forgets the app's data and starts the app again, as on the
     * module screen. The start asks the server again: a site that it now serves without tabs
     * stays on the module screen.
     */
    @Test
    public void resetServerLinkStartsTheAppAgain() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        ContentScreen.page(activity);
        server.setLegacy("campus", true);
        try {
            activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kgonative://resetserver")));
            Intent start = ContentScreen.await("the app's start", () -> shadowOf(activity).getNextStartedActivity());
            assertEquals(ModuleActivity.class.getName(), start.getComponent().getClassName());
            assertTrue(activity.isFinishing());
            ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, start).setup().get();
            ContentScreen.await("a page or the hand-on", () -> module.isFinishing() || module.getCurrentFragment() instanceof KgoFragment ? true : null);
            assertFalse("handed on to the tabbed screen", module.isFinishing());
        } finally {
            server.setLegacy("campus", false);
        }
    }

    /**
     * A link tapped while the server can't be reached leaves the page as it is, and the screen's
     * links work again once the server is back. "Updating…" goes when the failed request ends.
     */
    @Test
    public void linkWhileTheServerIsGoneLeavesThePage() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        WebView webView = ContentScreen.page(activity);
        String site = server.siteUrl("campus");
        server.stop();
        try {
            ContentScreen.tap(webView, site + "/news/");
            ContentScreen.await("the failed request, 'Updating…' gone", () -> activity.findViewById(R.id.snackbar_text) == null
                    && CacheUtils.getClient().dispatcher().runningCallsCount() == 0 ? true : null);
            assertNotNull(shown(activity, site + "/home/"));
        } finally {
            server.startServer();
        }
        ContentScreen.tap(webView, site + "/news/");
        assertNotNull(ContentScreen.await("the linked page", () -> shown(activity, site + "/news/")));
    }

    @Test
    public void offlineBarShowsWhileOfflineOnly() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        ContentScreen.page(activity);
        ShadowConnectivityManager connectivity = shadowOf(activity.getApplicationContext().getSystemService(ConnectivityManager.class));
        Network network = ShadowNetwork.newInstance(1);
        LiveData<Boolean> connected = activity.getDependencies().getConnectivityMessages().isConnected();
        online(connectivity, network);   // Robolectric starts with no active network
        ContentScreen.await("online", () -> Boolean.TRUE.equals(connected.getValue()) ? true : null);

        offline(connectivity, network);
        ContentScreen.await("the offline bar", () -> activity.getOfflineSnackbar().isShownOrQueued() ? true : null);
        assertNotNull("above the tabs", ContentScreen.find(activity.getOfflineSnackbar().getAnchorView(), BottomNavigationView.class));
        View bar = activity.getOfflineSnackbar().getView();
        assertEquals(activity.getString(R.string.showing_offline_content), ContentScreen.find(bar, TextView.class).getText().toString());

        online(connectivity, network);
        ContentScreen.await("the bar gone", () -> activity.getOfflineSnackbar().isShownOrQueued() ? null : true);

        // Back online, a tap on the bar reloads the shown page (through the page's navigation, which the WebView
        // hands on when the page has finished: a device's WebView tells its client so, Robolectric's doesn't).
        WebView webView = ContentScreen.page(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        int reloads = shadowOf(webView).getReloadInvocations();
        ((View) bar.findViewById(R.id.snackbar_action).getParent()).performClick();
        ContentScreen.await("a reload", () -> shadowOf(webView).getReloadInvocations() > reloads ? true : null);

        // A link tapped while another's "Updating…" is up: the new one waits until the other has
        // gone (its animation, whose frames don't come here), and its request ends before that; it goes all the same.
        String site = server.siteUrl("campus");
        ShadowChoreographer.setPaused(true);
        server.setPageLatency(300);
        try {
            ContentScreen.tap(webView, site + "/news/");
            ContentScreen.await("'Updating…'", () -> activity.findViewById(R.id.snackbar_text));
            ContentScreen.tap(webView, site + "/events/");
            for (int i = 0; i < 100 && (i == 0 || CacheUtils.getClient().dispatcher().runningCallsCount() > 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();   // until both requests have ended; the clock stands still
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.setPageLatency(0);
        }
        ContentScreen.await("'Updating…' gone", () -> activity.findViewById(R.id.snackbar_text) == null ? true : null);
    }

    /** A screen that learns the connection state before it knows its tabs (the server was down) runs on. */
    @Test
    @Config(application = ServerDownStart.class)
    public void offlineBarBeforeTheTabs() throws Exception {
        try {
            KurogoContentActivity activity = ContentScreen.open();
            ShadowConnectivityManager connectivity = shadowOf(activity.getApplicationContext().getSystemService(ConnectivityManager.class));
            Network network = ShadowNetwork.newInstance(1);
            LiveData<Boolean> connected = activity.getDependencies().getConnectivityMessages().isConnected();
            online(connectivity, network);
            ContentScreen.await("online", () -> Boolean.TRUE.equals(connected.getValue()) ? true : null);
            offline(connectivity, network);
            ContentScreen.await("the offline bar", () -> activity.getOfflineSnackbar().isShownOrQueued() ? true : null);
        } finally {
            server.startServer();
        }
    }

    /** The app started while its server is down. */
    public static class ServerDownStart extends KurogoApplication {
        @Override
        public void onCreate() {
            server.stop();
            super.onCreate();
        }
    }

    private static void offline(ShadowConnectivityManager connectivity, Network network) {
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onLost(network));
    }

    private static void online(ShadowConnectivityManager connectivity, Network network) {
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivity.getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
    }

    static Boolean shown(KurogoContentActivity activity, String url) {
        WebView webView = ContentScreen.find(activity.getWindow().getDecorView(), WebView.class);
        return webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.startsWith(url) ? true : null;
    }
}
