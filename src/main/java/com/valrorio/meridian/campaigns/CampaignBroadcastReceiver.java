package com.valrorio.meridian.campaigns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrorio.meridian.editor.EditorKey;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to receive notifications related to location beacon-based campaigns that have been broadcasted to your host application.
 */
public abstract class CampaignBroadcastReceiver extends BroadcastReceiver {

    /**
     * @return {@link com.valrorio.meridian.editor.EditorKey}
     */
    public static EditorKey getAppKey(Intent intent) {
        // Yields null when the extra is missing or empty, never a key with an empty id.
        String key = intent.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_APPID");
        EditorKey editorKey = null;
        if (key != null && key.length() > 0) {
            editorKey = new EditorKey(key, null);
        }
        return editorKey;
    }

    public static String getCampaignId(Intent intent) {
        return intent.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_CAMPAIGNID");
    }

    public static String getUserData(Intent intent) {
        return intent.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_USER_DATA");
    }

    public static String getCustom(Intent intent) {
        return intent.getStringExtra("com.valrorio.meridian.NOTIFICATION_CUSTOM_EXTRA");
    }

    /**
     * A null result adds nothing to the result extras.
     */
    public Map<String, String> getPushRegistrationUserInfo(Context context) {
        // default implementation does nothing
        return null;
    }

    /**
     * This method will be called with notification text when a campaign broadcast is received.
     * @param context The application context
     * @param intent The intent
     * @param title The notification title
     * @param message The notification message
     */
    public abstract void onReceive(Context context, Intent intent, String title, String message);

    public Map<String, String> getUserInfoForCampaign(Context context, String campaignId) {
        // default implementation does nothing
        return null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The result code is the one already set on this ordered broadcast. It selects between
        // showing a notification and answering a user-info request. Any other code is ignored.
        switch (this.getResultCode()) {
            // These match Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0). Both deliver
            // the notification text.
            case -1:
            case 0:
                String title = intent.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_TITLE");
                if (title == null) {
                    // The title is never null here, but the message may still be null.
                    title = "";
                }
                String message = intent.getStringExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_MESSAGE");
                onReceive(context, intent, title, message);
                break;
            case 29837456: // request for user info attached to a campaign
                Map<String, String> userInfo = getUserInfoForCampaign(context, getCampaignId(intent));
                if (userInfo != null) {
                    // Passing true creates the extras bundle if none exists, so earlier results
                    // are kept. The map is copied into a HashMap because putSerializable needs a
                    // Serializable value.
                    Bundle resultExtras = this.getResultExtras(true);
                    resultExtras.putSerializable("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_USER_DATA", new HashMap<>(userInfo));
                    // Setting the extras hands the user info back to the broadcast's sender.
                    this.setResultExtras(resultExtras);
                }
                break;
            case 91827356: // request for user info attached to the push registration
                Map<String, String> pushRegUserInfo = getPushRegistrationUserInfo(context);
                if (pushRegUserInfo != null) {
                    Bundle resultExtras = this.getResultExtras(true);
                    resultExtras.putSerializable("com.valrorio.meridian.CAMPAIGN_REGISTRATION_USER_DATA", new HashMap<>(pushRegUserInfo));
                    this.setResultExtras(resultExtras);
                }
                break;
        }
    }
}
