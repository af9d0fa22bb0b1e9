package welbemex.kurogo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.ModuleScreen.server;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.welbemex.imodo.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import host.ModuleScreen;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.browser.SplashFragment;
import app.location4.AppConfig2;
import stubs.server.KurogoStubServer;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.notifications.KurogoFirebaseListenerService;

/** The app's start on a site without tabs: the launcher says hello to the server and shows the site's home page, or says why it can't; a notification tap opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleScreen.ClassicSite.class)
public class ModuleActivityStartTest {
    @Test
    public void launcherShowsTheHomePageOfTheSite() throws Exception {
        ModuleActivity activity = start();
        String shown = shownPage(activity, "Welcome to Classic").baseUrl;
        assertTrue(shown, shown.startsWith(server.siteUrl("classic") + "/home/"));
    }

    /**
     * A tapped notification opens its page in the running module screen (singleTask: onNewIntent);
     * a push message without a link opens the message center, the device's messages, also when it
     * comes after the process ended.
     */
    @Test
    public void notificationTapOpensItsPageInTheRunningScreen() throws Exception {
        ActivityController<ModuleActivity> screen = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup();
        shownPage(screen.get(), "Welcome to Classic");
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("url", server.siteUrl("classic") + "/about/");
        tapNotification(screen, tap);
        assertTrue(shownPage(screen.get(), "<h1>About").baseUrl.startsWith(server.siteUrl("classic") + "/about/"));

        Bundle push = new Bundle();   // as the messaging service gets it from the app's sender
        push.putString("from", KurogoApplication.getGcmSenderId());
        push.putString("source", "modo-communicate");
        push.putString("title", "2 new messages");
        Robolectric.buildService(KurogoFirebaseListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().stream()   // (other tests' late notifications may stand here)
                .filter(n -> "2 new messages".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        tapNotification(screen, shadowOf(shown.contentIntent).getSavedIntent());
        assertTrue(shownPage(screen.get(), "Welcome to the library").baseUrl.startsWith(server.siteUrl("classic") + "/kurogo_message_center"));

        // After the process ended, the message opens the site's message center too.
        screen.pause().stop().destroy();
        AppConfig2.resetServer();   // a new process knows only what the app stored
        push.putString("title", "3 new messages");
        Robolectric.buildService(KurogoFirebaseListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        Notification later = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "3 new messages".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        NotificationActivity tapped = Robolectric.buildActivity(NotificationActivity.class, shadowOf(later.contentIntent).getSavedIntent()).setup().get();
        ModuleActivity started = Robolectric.buildActivity(ModuleActivity.class, shadowOf(tapped).getNextStartedActivity()).setup().get();
        assertTrue(shownPage(started, "Welcome to the library").baseUrl.startsWith(server.siteUrl("classic") + "/kurogo_message_center"));
        // Back leaves the linked page as from a page opened with the app running: the site's home page.
        started.onBackPressed();
        assertTrue(shownPage(started, "Welcome to Classic").baseUrl.startsWith(server.siteUrl("classic") + "/home/"));
        assertEquals(1, started.getSupportFragmentManager().getBackStackEntryCount());
    }

    private static void tapNotification(ActivityController<ModuleActivity> screen, Intent tap) {
        screen.pause().stop();   // the notification's screen comes to the front
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent opened = shadowOf(notification).getNextStartedActivity();
        assertTrue(notification.isFinishing());
        screen.newIntent(opened).restart().resume();
    }

    /**
     * A tapped link of the site (deep link) starts the app on that page instead of the home page;
     * a link in the app's own scheme that is no page fails as a page that can't be loaded does.
     */
    @Test
    public void deepLinkStartsOnItsPage() throws Exception {
        ModuleScreen.launchIntent();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.siteUrl("classic") + "/about/"), RuntimeEnvironment.getApplication(), ModuleActivity.class);
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, link).setup().get();
        assertTrue(shownPage(activity, "<h1>About").baseUrl.startsWith(server.siteUrl("classic") + "/about/"));

        activity.finish();
        Intent appLink = new Intent(Intent.ACTION_VIEW, Uri.parse("com.welbemex.imodo://news"), RuntimeEnvironment.getApplication(), ModuleActivity.class);
        ModuleActivity linked = Robolectric.buildActivity(ModuleActivity.class, appLink).setup().get();
        ModuleScreen.waitFor(() -> linked.getString(R.string.generic_error_description).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A start that reaches the server but not a hello (a site it doesn't know) offers the
     * splash's retry dialog, and the API error shows on the module screen itself (it has no bottom navigation).
     */
    @Test
    @Config(application = UnknownSite.class)
    public void startOnASiteTheServerDoesNotKnowOffersToRetry() {
        ActivityController<ModuleActivity> screen = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup();
        ModuleActivity activity = screen.get();
        ModuleScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.common_retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SplashFragment);
        ModuleScreen.waitFor(() -> activity.findViewById(R.id.snackbar_text) != null);
        // In the app's own words, not the parser's.
        assertEquals(activity.getString(R.string.generic_error_description),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        screen.pause().stop().destroy();   // the user leaves: the message goes with the screen (none is left to later tests)
    }

    /** A hello answered with a page that is no JSON (a captive portal's) offers the retry in the app's own words. */
    @Test
    @Config(application = CaptivePortal.class)
    public void startBehindACaptivePortalOffersToRetryInTheAppsWords() {
        ActivityController<ModuleActivity> screen = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup();
        try {
            ModuleScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(screen.get().getString(R.string.generic_error_description), message.getText().toString());
        } finally {
            screen.pause().stop().destroy();
            CaptivePortal.portal.stop(0);
        }
    }

    /**
     * A start that can't connect shows the error screen, with its link that resets the server;
     * the link starts the app again, and the screen's text can be read.
     */
    @Test
    @Config(application = ServerDown.class)
    public void startWithTheServerDownShowsTheErrorScreen() {
        ActivityController<ModuleActivity> start = Robolectric.buildActivity(ModuleActivity.class, ModuleScreen.launchIntent()).setup();
        ModuleActivity activity = start.get();
        ModuleScreen.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent error = shadowOf(activity).getNextStartedActivity();
        start.pause().stop().destroy();   // the error screen clears the task
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals(activity.getString(R.string.error_connection_not_established),
                ((TextView) screen.findViewById(R.id.errorActivityTitleText)).getText().toString());
        WebView page = screen.findViewById(R.id.errorActivityDescriptionWebView);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<a href=\"kgonative://resetserver\">"));
        // The title reads on the screen's background.
        assertTitleReads(screen);

        // The link resets the server as the same link on a page does, and the app starts again.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "kgonative://resetserver"));
        assertEquals(ModuleActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(AppConfig.getGlobalPreferences().getAll().isEmpty());

        // After a session on classic the screen has its menu background (#FFFFFF); the title reads on it too.
        RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putString("KurogoURL", server.siteUrl("classic")).commit();
        AppConfig.rootServer = null;   // a new process on that setting
        AppConfig2.resetServer();
        ModuleScreen.start().finish();
        ErrorActivity themed = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        ModuleScreen.waitFor(() -> ((ColorDrawable) themed.findViewById(R.id.drawer_layout).getBackground()).getColor() == 0xFFFFFFFF);   // once the site's config came
        assertTitleReads(themed);
    }

    private static void assertTitleReads(ErrorActivity screen) {
        int background = ((ColorDrawable) screen.findViewById(R.id.drawer_layout).getBackground()).getColor();
        int text = ((TextView) screen.findViewById(R.id.errorActivityTitleText)).getCurrentTextColor();
        assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(background), ColorUtils.calculateContrast(text, background) >= 4.5);
    }

    /** The app installed with its KurogoURL setting on a site id the server stand-in doesn't know. */
    public static class UnknownSite extends ModuleScreen.ClassicSite {
        @Override
        protected String kurogoUrl() {
            return server.siteUrl("nosuchsite");
        }
    }

    /** The app installed with its KurogoURL setting, started behind a captive portal that answers every request with its page. */
    public static class CaptivePortal extends ModuleScreen.ClassicSite {
        static HttpServer portal;

        @Override
        protected String kurogoUrl() {
            try {
                portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            portal.createContext("/", exchange -> {
                byte[] page = "<html><body>Harbour Wi-Fi: accept the terms to go online</body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            portal.start();
            return "http://127.0.0.1:" + portal.getAddress().getPort() + "/classic";
        }
    }

    /** The app installed with its KurogoURL setting on a server that is down. */
    public static class ServerDown extends ModuleScreen.ClassicSite {
        @Override
        protected String kurogoUrl() {
            try {
                KurogoStubServer down = KurogoStubServer.start(0);
                String url = down.siteUrl("classic");
                down.stop();
                return url;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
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
