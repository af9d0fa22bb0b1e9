/*
 * Receives Firebase Cloud Messaging pushes and turns Communicate messages from the configured
 * sender into system notifications. It also keeps the push token and the notification channel up
 * to date. onMessageReceived first hands any "actions" JSON to the application's actions handler.
 * It then either posts a notification (plus a group summary once enough are showing) or, for any
 * other message, rebroadcasts the message data through LocalBroadcastManager to the current
 * activity. onNewToken stores the token and creates the channel whose id, the Kurogo URL, every
 * builder here uses. Message-center links need RenviTroCreator to be initialised first.
 */
package welbemex.kurogo.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welbemex.imodo.R;
import com.squareup.picasso.Picasso;

import androidx.appcompat.app.AppCompatActivity;

import app.event.PushNotificationActionsHandler;
import app.event.communicate.CommunicateFilter;
import app.event.communicate.NotificationDefaults;
import app.event.communicate.NotificationIds;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;

import kotlin.collections.MapsKt;
import kotlin.sequences.SequencesKt;

import welbemex.kurogo.R.style;
import welbemex.kurogo.activity.NotificationActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

public class KurogoFirebaseListenerService extends FirebaseMessagingService {
    public static final String TAG = KurogoFirebaseListenerService.class.getSimpleName();

    /**
     * Uses the numeric "id" data field when present, so a sender can replace an earlier
     * notification by reusing its id; a non-numeric id throws NumberFormatException. Otherwise it
     * takes the CRC32 of body + url + current millis and casts it to int, so a checksum of
     * 3000000000 becomes -1294967296 and ids can be negative. Because the clock is mixed in, two
     * calls for the same message without an id generally give different values.
     */
    public static int notificationId(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String id = data.get("id");
        if (id != null && !TextUtils.isEmpty(id)) {
            return Integer.valueOf(id);
        } else {
            String body = data.get("body");
            String url = data.get("url");
            String stringId = (TextUtils.isEmpty(body)) ? "" : body;
            stringId+= (TextUtils.isEmpty(url)) ? "" : url;
            stringId+= System.currentTimeMillis();

            CRC32 checksum = new CRC32();
            checksum.update(stringId.getBytes());
            return (int)checksum.getValue();
        }
    }

    /**
     * Runs on a background thread, which is why the blocking image load below is allowed.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        String source = null;
        if (data != null && data.containsKey("source")) {
            source = data.get("source");
        }

        // Hand the actions payload, if present, to the push notification actions handler
        if (data != null && data.containsKey("actions")) {
            PushNotificationActionsHandler handler = KurogoApplication.instance.preferenceBridge;
            String actionsJson = data.get("actions");
            Iterator<Map.Entry<String, JsonNode>> fields = style.parseJson(actionsJson).fields();
            // Each JSON field entry is turned into a key/value pair by PayloadEntryToPair, and the
            // pairs are collected into the Map given to the listener.
            Map payload = MapsKt.toMap(SequencesKt.map(SequencesKt.asSequence(fields),
                    PayloadEntryToPair.INSTANCE));
            handler.actionsListener.onActions(payload);
        }

        // Only messages whose sender matches the configured GCM sender id and whose source is
        // "modo-communicate" become system notifications; every other message goes to the
        // local-broadcast branch.
        if (KurogoApplication.getGcmSenderId().equals(from) &&
                source != null && source.equals("modo-communicate")) {
            final int id = notificationId(remoteMessage);

            // The channel id is the Kurogo URL, the same id onNewToken uses when it creates the
            // channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, KurogoApplication.getKurogoUrl());

            if (CommunicateFilter.isCommunicate(remoteMessage)) {
                Map<String, String> dataUnwrapped = remoteMessage.getData();
                final String title = dataUnwrapped.get("title");
                String body = dataUnwrapped.get("body");
                String url = dataUnwrapped.get("url");

                Intent intent = new Intent(this, NotificationActivity.class);

                // no url specified? default to message center
                if (TextUtils.isEmpty(url)) {
                    // RenviTroCreator must be initialized first; otherwise the checked Exception
                    // escapes unchecked and ends handling of this message.
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                    }
                    intent.putExtra("url", new RenviTroImpl("kgo://web/kurogo_message_center",
                            RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl).getAbsoluteUrl());
                } else {
                    intent.putExtra("url", url);
                }
                // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code
                // take this intent's url extra rather than keep the old one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId(remoteMessage), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Group "1" is the same group the summary below uses, so these notifications
                // collapse under it.
                builder.setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setTicker(title)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setGroup("1");

                // If an image url is provided, load the image and add it to the notification
                Bitmap bitmap = null;
                String imageUrl = dataUnwrapped.get("image_url");
                // Picasso's get() blocks until the image is loaded; on IOException the bitmap
                // stays null and the notification is styled without an image.
                if (imageUrl != null) {
                    try {
                        // blocking call to get the bitmap
                        bitmap = Picasso.get().load(imageUrl).get();
                    }
                    catch (IOException e) {
                        e.toString();
                        e.printStackTrace();
                    }
                }

                // Add the notification styling to display image if one was provided
                style.applyImageStyle(this, builder, body, title, bitmap);
            }

            // Posting happens even for a non-Communicate message, whose builder only has its
            // channel set; any exception from build or notify is logged, so the grouping step
            // still runs.
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.notify(id, builder.build());
            }
            catch (Exception e) {
                Log.e(TAG, "Failed to post notification", e);
            }

            // group Notification logic:
            // combine all Communicate notifications into one Group Notification
            final int parentId = NotificationIds.groupId;

            NotificationCompat.Builder builderGroup = null;


            if (CommunicateFilter.isCommunicate(remoteMessage)) {
                NotificationManager notificationManager = (NotificationManager) KurogoApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    StatusBarNotification[] notificationArray = notificationManager.getActiveNotifications();
                    // getActiveNotifications counts every notification this app is showing,
                    // including an earlier summary; with four or more a summary is posted, and
                    // below that none is.
                    if (notificationArray.length >= 4) {

                        Intent intent = new Intent(this, NotificationActivity.class);
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                        }
                        intent.putExtra("url", new RenviTroImpl("kgo://web/kurogo_message_center",
                                RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl).getAbsoluteUrl());
                        String url = intent.getStringExtra("url");
                        // Request code 1 and the group notification id are fixed, so each new summary
                        // replaces the previous one instead of stacking.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        // The summary carries only the app name and opens the message center;
                        // setGroupSummary(true) with group "1" makes it the parent of the
                        // individual notifications.
                        builderGroup = new NotificationCompat.Builder(
                                KurogoApplication.instance,
                                KurogoApplication.getKurogoUrl())
                                .setContentTitle(AppConfig.getAppName())
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentIntent(pendingIntent)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setAutoCancel(true)
                                .setGroup("1")
                                .setGroupSummary(true);
                    }
                    if (builderGroup != null) {
                        try {
                            notificationManager.notify(parentId, builderGroup.build());
                        }
                        catch (Exception e) {
                            // A failure to post the summary is ignored; the individual
                            // notification has already been posted.
                            e.toString();
                        }
                    }
                }
            }
        }

        else {
            // The sender id becomes the broadcast action, so local receivers filter by sender;
            // every data entry is copied in as a string extra.
            final Intent intent = new Intent(from);
            final int actionType = NotificationDefaults.id;

            if (!remoteMessage.getData().isEmpty()) {
                Map<String, String> objects = remoteMessage.getData();

                if (!objects.isEmpty()) {
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, String> obj : objects.entrySet())
                        bundle.putString(obj.getKey(), obj.getValue());
                    intent.putExtras(bundle);
                }
            }

            // The broadcast is sent only while an activity is current; otherwise the message is
            // dropped.
            AppCompatActivity currentActivity = KurogoApplication.instance.currentActivity;
            if (currentActivity != null)
                LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
        }
    }

    /**
     * Saves the token under "notifications.gcm.token" before setting up the channel, so the token
     * is stored on every API level.
     */
    @Override
    public void onNewToken(String s) {
        AppConfig.setGlobalPrefString("notifications.gcm.token", s);

        // for API 26+, create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = KurogoApplication.getKurogoUrl();

            // create a new notification channel if one does not already exist
            if (notificationManager != null &&
                    notificationManager.getNotificationChannel(channelId) == null) {
                CharSequence channelName = getString(R.string.channel_name);
                // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up alerts;
                // the lights, vibration and badge settings are fixed once the channel exists.
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        channelName,
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.enableLights(true);
                channel.setLightColor(Color.WHITE);
                channel.enableVibration(true);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so callers need no throws clause;
        // the declared return type only lets them write "throw sneakyThrow(...)" so the compiler
        // sees that branch end.
        throw (T) thrown;
    }
}
