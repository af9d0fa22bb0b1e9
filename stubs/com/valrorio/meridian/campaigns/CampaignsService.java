// Stand-in for the map SDK's campaign monitoring service (not served).
package com.valrorio.meridian.campaigns;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CampaignsService {
    /** A random id made once per install. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.valrorio.meridian.campaigns", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
