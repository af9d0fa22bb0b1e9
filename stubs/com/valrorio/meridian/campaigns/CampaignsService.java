// Stand-in for the map SDK's campaign monitoring service (not served). The real one scans for the campaigns'
// Bluetooth beacons itself; this device stand-in has no Bluetooth hardware: it loads the monitored app's campaigns
// from the map server, and beacons that are reported to it (onBeacon) trigger the campaigns that watch them the
// SDK's way: the app is asked for the campaign's user info (ordered broadcast, result code 29837456), then the
// server decides (CampaignTriggerAction -> CampaignInfo.a). It also resets campaigns on the map server
// (POST {base}/api/locations/{app}/campaigns[/{id}]/reset?device_id=).
package com.valrorio.meridian.campaigns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.Request;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.Proximity;
import com.valrorio.meridian.requests.CampaignInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.campaigns.CampaignTriggerAction;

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

    /** The active campaigns of the monitored app, and each campaign's trigger state by campaign id. */
    private static final CopyOnWriteArrayList<Campaign> campaigns = new CopyOnWriteArrayList<>();
    private static final Map<String, CampaignInfo.CampaignData> triggerStates = new ConcurrentHashMap<>();

    public static void startMonitoring(Context context, EditorKey appKey) {
        monitoredAppKey = appKey;
        campaigns.clear();
        if (appKey == null || Meridian.getShared() == null) return;
        new CampaignInfoRequest.Builder().setAppKey(appKey).setListener(new MeridianRequest.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject page) {
                JSONArray results = page.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    Campaign campaign = Campaign.fromJSON(results.optJSONObject(i));
                    // a second start for the same app answers too: each campaign is monitored once (equal by key)
                    if (campaign.isActive() && appKey.equals(monitoredAppKey)) campaigns.addIfAbsent(campaign);
                }
            }
        }).build().sendRequest();
    }

    /** The monitored app's active campaigns, once loaded. */
    public static List<Campaign> getMonitoredCampaigns() {
        return campaigns;
    }

    /** clearState: also forget which app was monitored and the campaigns' trigger states. */
    public static void stopMonitoring(Context context, boolean clearState) {
        campaigns.clear();
        if (clearState) {
            monitoredAppKey = null;
            triggerStates.clear();
        }
    }

    /**
     * A beacon that the Bluetooth hardware found (ENTER, with its signal strength) or lost (EXIT). Each monitored
     * campaign that watches this beacon for this trigger, on enter at or above its RSSI level for the beacon, and
     * that is not in its quiet time, is triggered.
     */
    public static void onBeacon(Context context, String beaconId, int rssi, Proximity.TriggerState triggerState) {
        for (Campaign campaign : campaigns) {
            boolean enter = triggerState == Proximity.TriggerState.ENTER;
            List<String> beacons = enter ? campaign.getEnterBeacons() : campaign.getExitBeacons();
            Integer level = campaign.getRSSIThreshold().get(beaconId);
            if (!beacons.contains(beaconId) || (enter && level != null && rssi < level)) continue;
            String campaignId = campaign.getKey().getId();
            CampaignInfo.CampaignData data = triggerStates.get(campaignId);
            if (data == null) {
                data = new CampaignInfo.CampaignData();
                data.E0 = monitoredAppKey.getId();
                data.F0 = campaignId;
                triggerStates.put(campaignId, data);
            }
            if (data.b()) continue;
            CampaignInfo info = new CampaignInfo();
            info.L0 = beaconId;
            askUserInfo(context, new CampaignTriggerAction(info, data, UUID.randomUUID().toString(), triggerState), campaignId);
        }
    }

    /** Asks the app's campaign receivers for the campaign's user info, then hands it to the trigger. */
    private static void askUserInfo(Context context, CampaignTriggerAction trigger, String campaignId) {
        Intent ask = new Intent("com.valrorio.meridian.CAMPAIGNS_BROADCAST").addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_CAMPAIGNID", campaignId);
        context.sendOrderedBroadcast(ask, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Bundle extras = getResultExtras(false);
                Object userInfo = extras == null ? null : extras.getSerializable("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_USER_DATA");
                trigger.handle(context, (Map<String, String>) userInfo);
            }
        }, null, 29837456, null, null);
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
