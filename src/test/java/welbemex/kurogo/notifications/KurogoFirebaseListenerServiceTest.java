/*
 * Feeds RemoteMessage objects built from bundles to KurogoFirebaseListenerService and checks where
 * each kind of message ends up. The first test stores a new token, then sends four communicate
 * messages on one worker thread; the first carries an image served by a local HTTP server. It
 * expects four notifications plus a group summary under id 1, on the channel named by the app's
 * Kurogo URL. The second test sends a topic message and expects it as a local broadcast whose
 * action is the sender, with no notification on that channel.
 */
package welbemex.kurogo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

/** Push messages delivered to the messaging service as the system delivers them. */
@RunWith(RobolectricTestRunner.class)
public class KurogoFirebaseListenerServiceTest {
    private KurogoFirebaseListenerService service;

    @Before
    public void setUp() {
        // A new service is created before each test, but preferences and posted notifications
        // carry over between tests.
        service = Robolectric.buildService(KurogoFirebaseListenerService.class).create().get();
    }

    /**
     * keyValues alternates key and value, so an odd count throws on keyValues[i + 1]. A null value
     * is stored as null, as with the image_url of messages 2 to 4.
     */
    private static RemoteMessage message(String from, String... keyValues) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    @Test
    public void newTokenIsStoredAndCommunicateMessagesAreGroupedAtFour() throws Exception {
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", AppConfig.getGlobalPrefString("notifications.gcm.token", null));

        // A real 8x8 PNG, so the image the service downloads decodes into a bitmap, which is
        // checked as EXTRA_PICTURE below.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The declared length is the PNG's byte count, which matches the bytes written on the
            // next line.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            String imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/a.png";
            // Messages arrive on the service's worker thread, as the system delivers them.
            ExecutorService worker = Executors.newSingleThreadExecutor();
            // Produces ids 101 to 104 and titles Title 1 to Title 4; only message 1 carries the
            // image URL.
            for (int i = 1; i <= 4; i++) {
                RemoteMessage message = message("4711", "source", "modo-communicate", "id", String.valueOf(100 + i),
                        "title", "Title " + i, "body", "Body " + i, "url", "http://127.0.0.1/campus/m" + i,
                        "image_url", i == 1 ? imageUrl : null);
                // get() waits for each message before sending the next, so they arrive in order
                // and message 1's image download finishes before the server stops.
                worker.submit(() -> service.onMessageReceived(message)).get();
            }
        } finally {
            images.stop(0);
        }

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the app's Kurogo URL, so the channel must exist once the messages have
        // been handled.
        assertNotNull(manager.getNotificationChannel(KurogoApplication.getKurogoUrl()));
        StatusBarNotification[] active = manager.getActiveNotifications();
        // Four message notifications plus one group summary make five.
        assertEquals(5, active.length);
        // Each notification is posted under its message id, so message 1 has id 101.
        Notification first = shadowOf(manager).getNotification(101);
        assertEquals("Title 1", first.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals(KurogoApplication.getKurogoUrl(), first.getChannelId());
        assertNotNull(first.extras.getParcelable(NotificationCompat.EXTRA_PICTURE));
        // The summary is posted under id 1 with group key "1", and its FLAG_GROUP_SUMMARY bit
        // marks it as the summary.
        Notification summary = shadowOf(manager).getNotification(1);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("1", summary.getGroup());
    }

    @Test
    public void otherMessagesAreBroadcastLocallyUnderTheSender() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        KurogoApplication.instance.currentActivity = activity;
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("/topics/campus"));

        service.onMessageReceived(message("/topics/campus", "event", "refresh"));
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        // The message's data keys come through as string extras of the broadcast intent.
        assertEquals("refresh", received.get(0).getStringExtra("event"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification of the app's channel (other tests' late notifications may stand here).
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            assertNotEquals(KurogoApplication.getKurogoUrl(), notification.getNotification().getChannelId());
        }
    }
}
