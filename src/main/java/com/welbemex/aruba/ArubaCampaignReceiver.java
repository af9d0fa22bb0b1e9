/*
 * Routes a campaign broadcast to MainActivity, carrying the campaign extras and a showArubaAlert
 * flag. If an app activity is in the foreground, it starts MainActivity directly, unless the
 * static alertShowing flag says a campaign alert is already up. Otherwise it posts a high-priority
 * notification on the "aruba" channel whose tap opens MainActivity with the same intent.
 */
package com.welbemex.aruba;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.valrorio.meridian.campaigns.CampaignBroadcastReceiver;
import com.welbemex.imodo.R;

import welbemex.kurogo.application.KurogoApplication;

public class ArubaCampaignReceiver extends CampaignBroadcastReceiver {
    /**
     * MainActivity.showCampaignAlert sets this to true when its dialog appears and back to false
     * on dismiss or cancel; while it is true, foreground launches are skipped.
     */
    public static boolean alertShowing = false;

    @Override
    public void onReceive(Context context, Intent campaignIntent, String title, String message) {
        Intent arubaIntent = new Intent(context, MainActivity.class);
        if (campaignIntent.getExtras() != null) {
            arubaIntent.putExtras(campaignIntent.getExtras());
            // The flag is added only when the broadcast has extras, so an extras-less campaign
            // makes MainActivity read it as false and build the map instead.
            arubaIntent.putExtra("showArubaAlert", true);
        }
        PendingIntent pendingIntent;
        Activity kurogoActivity = KurogoApplication.instance.currentActivity;
        if (kurogoActivity != null) {
            if (!alertShowing) {
                kurogoActivity.startActivity(arubaIntent);
            }
        } else {
            // No activity in the foreground: post a notification instead
            pendingIntent = PendingIntent.getActivity(context, 0, arubaIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "aruba");
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            // DEFAULT_ALL (-1) includes DEFAULT_LIGHTS, which also sets FLAG_SHOW_LIGHTS.
            notificationBuilder.setDefaults(-1);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setGroup("aruba_plugin");
            notificationBuilder.setAutoCancel(true);
            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationMgr != null) {
                // Posting under a fixed ID replaces any earlier campaign notification instead of
                // adding another.
                notificationMgr.notify(-225001512,notificationBuilder.build());
            }
        }
    }
}
