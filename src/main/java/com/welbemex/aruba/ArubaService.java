/*
 * Starts campaign monitoring once fine location permission is held, and keeps retrying until it
 * is. startMonitoring runs from onCreate and from every onStartCommand. Without the permission, it
 * posts a notification under ID -1 that opens MainActivity to ask for it, and schedules
 * permissionChecker on handler every 10 seconds. With the permission, it reads three metadata
 * values, configures Meridian and starts CampaignsService with an EditorKey built from appKey.
 * When permissionChecker finds the permission granted, it runs startMonitoring and cancels that
 * notification. onDestroy ends the retry loop and resets and stops campaign monitoring.
 */
package com.welbemex.aruba;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.editor.EditorKey;
import com.welbemex.imodo.R;

import kgo.core.binding.LocalBinder;

import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

public class ArubaService extends Service {
    public static final int NONE = 0;
    /**
     * Assigned only on the path where the permission is granted and all three metadata values are
     * present.
     */
    public EditorKey editorKey;
    /**
     * Created lazily with no explicit Looper, so it binds to the looper of the thread that first
     * calls startMonitoring, the main thread for service lifecycle callbacks.
     */
    public Handler handler;

    // Polls until the location permission is granted, then starts monitoring
    public Runnable permissionChecker = new Runnable() {
        @Override
        public void run() {
            if (ContextCompat.checkSelfPermission(ArubaService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startMonitoring();
                NotificationManager notificationMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The ID -1 matches the permission-request notification posted in startMonitoring,
                // so granting the permission clears that prompt.
                notificationMgr.cancel(-1);
            } else {
                // The runnable reposts itself, so the check repeats every 10000 ms until the
                // permission appears or onDestroy removes it.
                handler.postDelayed(permissionChecker, 10000);
            }
        }
    };

    public final void startMonitoring() {
        // Reusing one handler across repeated calls lets removeCallbacks find the runnable that is
        // already pending.
        if (handler == null) {
            handler = new Handler();
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final String message = "Enable Beacon Notifications";
            // For an app name of "Campus", the title is "Enable Beacon Notifications for Campus".
            String title = String.format("%s%s", "Enable Beacon Notifications for ", AppConfig.getAppName());
            Intent intent = new Intent(this, MainActivity.class);
            // MainActivity.onStart reads this extra and asks for the location permission.
            intent.putExtra("showLocationPermissionRequest", true);
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText("Tap to enable beacon notifications.")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setTicker(title)
                    .setContentIntent(notificationPendingIntent)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true);
            NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 26, a notification needs a channel; calling createNotificationChannel again
            // with the same ID is allowed, and ArubaCampaignReceiver posts on this same channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notifyManager.createNotificationChannel(new NotificationChannel("aruba", "Aruba",
                        NotificationManager.IMPORTANCE_HIGH));
                notificationBuilder.setChannelId("aruba");
            }
            if (notifyManager != null) {
                notifyManager.notify(-1, notificationBuilder.build());
                // Removing before posting keeps at most one pending check, even when
                // onStartCommand and permissionChecker both call this method repeatedly.
                handler.removeCallbacks(permissionChecker);
                handler.postDelayed(permissionChecker, 10000);
            }
        } else {
            String appKey = KurogoApplication.instance.getTrimmedMetaData("appKey");
            // Only null counts as missing; a value that trims to an empty string passes the check
            // below.
            appKey = (appKey != null) ? appKey.trim() : null;
            String mapKey = KurogoApplication.instance.getTrimmedMetaData("mapKey");
            mapKey = (mapKey != null) ? mapKey.trim() : null;
            String meridianToken = KurogoApplication.instance.getTrimmedMetaData("meridianToken");
            meridianToken = (meridianToken != null) ? meridianToken.trim() : null;

            boolean configMissing = (appKey == null || mapKey == null || meridianToken == null);
            if (configMissing) {
                // The service stops without monitoring; each later start command runs the same
                // check again.
                stopSelf();
            } else {
                try {
                    Meridian.configure(this);
                } catch (Meridian.MeridianConfigurationException e) {
                        // The exception is caught and not rethrown; the service stops instead.
                        String msg = "Meridian Configuration Error: " + e;
                        stopSelf();
                        return;
                }
                Meridian meridian = Meridian.getShared();
                if (meridian != null) {
                    meridian.setEditorToken(meridianToken);
                }
                this.editorKey = new EditorKey(appKey);
                // CampaignsService gets the editor token set on the shared instance just above,
                // when that instance exists.
                CampaignsService.startMonitoring(this, editorKey);
            }
        }
    }

    @Override
    public IBinder onBind(android.content.Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startMonitoring();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Cancels any pending permissionChecker, so the retry loop does not outlive the
            // service.
            handler.removeCallbacks(permissionChecker);
        }
        CampaignsService.resetAllCampaigns(this, editorKey, null, null);
        CampaignsService.stopMonitoring(this, true);
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startMonitoring();
        // START_STICKY asks the system to recreate the service after it is killed, and
        // startMonitoring then runs again.
        return START_STICKY;
    }
}
