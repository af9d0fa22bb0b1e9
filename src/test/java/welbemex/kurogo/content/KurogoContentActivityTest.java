package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import app.communicate.CommunicateRequests;
import app.communicate.CommunicateSessionData;
import app.pagerefresh.CacheUtils;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import welbemex.kurogo.application.KurogoApplication;

/**
 * The tabbed content screen: it asks the server (the stand-in, whose "campus" site the manifest's
 * KurogoURL names) for hello, builds one tab per tabInfo item and shows the first tab's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KurogoContentActivityTest.WithToken.class)
public class KurogoContentActivityTest extends ContentServer {

    /** The app on a device whose push token the system handed it (onNewToken) before this start, so the start registers the device for messages. */
    public static class WithToken extends KurogoApplication {
        @Override
        public void onCreate() {
            getSharedPreferences(getPackageName() + ".GlobalPrefs", Context.MODE_PRIVATE).edit().putString("notifications.gcm.token", "fcm-token-1").commit();
            super.onCreate();
        }
    }

    @Test
    public void opensTheSiteWithItsTabsAndShowsTheFirstTabsPage() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(ContentScreen.page(activity)).getLastLoadDataWithBaseURL();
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

        // A message viewed: its view goes to the messaging API as the proximity plugin posts it, with the session
        // that the start's registration kept; the next page (a link that opens in the app) counts one unread.
        CommunicateSessionData session = ContentScreen.await("the session", KurogoApplication.instance.communicateSessionRepository::loadSessionData);
        CacheUtils.httpClient().newCall(CommunicateRequests.INSTANCE.buildRequest(session, "/api/applications/:application_slug/:target_type"
                + "/proximity/messages/6f1c2a9e-0b1d-4c55-9a43-1f2b3c4d5e01/views?platform=android&device_id=:device_id&viewed_at=2026-01-01T00:00:00Z",
                "POST", null).build()).execute().close();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.siteUrl("campus") + "/home/contact")));
        ContentScreen.await("the badge to fall", () -> badge.getNumber() == 1 ? badge : null);

        // Re-created (a rotation) once the network state is known: the new screen's tab bar is bound at its start,
        // before its offline bar, which anchors to it, is told the state.
        ContentScreen.await("the network state", () -> activity.getDependencies().getConnectivityMessages().isConnected().getValue());
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        KurogoContentActivity again = (KurogoContentActivity) KurogoApplication.instance.currentActivity;
        assertNotSame(activity, again);
        assertEquals(4, ContentScreen.find(again.getWindow().getDecorView(), BottomNavigationView.class).getMenu().size());
    }

    /**
     * The start's menus and device registration requests, their connections dropped, fail as the
     * hello does (the app's error shows): nothing is left uncaught (on a device, that ends the app), and the tabs go on.
     */
    @Test
    @Config(application = DroppingStart.class)
    public void droppedApiRequestsAtTheStartLeaveTheAppRunning() throws Exception {
        try {
            KurogoContentActivity activity = ContentScreen.open();
            ContentScreen.await("the dropped requests", () -> server.dropped("/menus.json") > 0 && server.dropped("/register.json") > 0
                    && CacheUtils.getClient().dispatcher().runningCallsCount() == 0 ? true : null);
            ContentScreen.page(activity);
            assertEquals(List.of(), DroppingStart.uncaught);
        } finally {
            server.setDropped("/menus.json", false);
            server.setDropped("/register.json", false);
            Thread.setDefaultUncaughtExceptionHandler(DroppingStart.before);
        }
    }

    /** The app started on a network that drops its menus and registration requests (set before its start asks). */
    public static class DroppingStart extends WithToken {
        static final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        static Thread.UncaughtExceptionHandler before;

        @Override
        public void onCreate() {
            before = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
            server.setDropped("/menus.json", true);
            server.setDropped("/register.json", true);
            super.onCreate();
        }
    }
}
