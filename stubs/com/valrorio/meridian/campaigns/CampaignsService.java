// Stand-in for the map SDK's campaign monitoring service (not served). The real one scans for the campaigns'
// Bluetooth beacons and asks the server whether to trigger; this device stand-in does no scanning: it keeps
// which app's campaigns are monitored, and resets campaigns on the map server
// (POST {base}/api/locations/{app}/campaigns[/{id}]/reset?device_id=).
package com.valrorio.meridian.campaigns;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Request;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.UUID;

public class CampaignsService {
    private static EditorKey monitoredAppKey;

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

    public static void startMonitoring(Context context, EditorKey appKey) {
        monitoredAppKey = appKey;
    }

    /** clearState: also forget which app was monitored. */
    public static void stopMonitoring(Context context, boolean clearState) {
        if (clearState) monitoredAppKey = null;
    }

    /** The app whose campaigns are monitored, or null. */
    public static EditorKey getMonitoredAppKey() {
        return monitoredAppKey;
    }

    public static void resetAllCampaigns(Context context, EditorKey appKey, MeridianRequest.Listener<Void> listener, MeridianRequest.ErrorListener errorListener) {
        reset(context, appKey, "campaigns/reset", listener, errorListener);
    }

    public static void resetCampaign(Context context, EditorKey appKey, String campaignId, MeridianRequest.Listener<Void> listener, MeridianRequest.ErrorListener errorListener) {
        reset(context, appKey, "campaigns/" + Uri.encode(campaignId) + "/reset", listener, errorListener);
    }

    private static void reset(Context context, EditorKey appKey, String path, MeridianRequest.Listener<Void> listener, MeridianRequest.ErrorListener errorListener) {
        if (appKey == null || Meridian.getShared() == null) return;
        final String deviceId = getDeviceId(context);
        new MeridianRequest<Void>(listener, errorListener) {
            @Override
            protected String getUrl() {
                return Uri.parse(apiUrl(appKey, path)).buildUpon().appendQueryParameter("device_id", deviceId).build().toString();
            }

            @Override
            protected int getMethod() {
                return Request.Method.POST;
            }

            @Override
            protected Void parse(byte[] data) {
                return null;
            }
        }.sendRequest();
    }
}
