// Stand-in for the map SDK's campaign trigger state (not served; its member names are the ones the SDK's own
// listeners in app/campaigns use). CampaignInfo is the beacon (L0) a campaign was triggered at; CampaignData
// holds one campaign's trigger state. a(...) asks the map server whether the campaign may be broadcast:
// POST {base}/api/locations/{app}/campaigns/{id}/trigger; CampaignTriggerResponseListener handles the answer.
package com.valrorio.meridian.campaigns;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.Proximity;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import app.campaigns.CampaignTriggerErrorListener;
import app.campaigns.CampaignTriggerResponseListener;

public class CampaignInfo {
    public static final MeridianLogger E0 = MeridianLogger.forTag("CampaignInfo").andFeature(MeridianLogger.Feature.CAMPAIGNS);

    /** The beacon the campaign was triggered at. */
    public String L0;

    public static class CampaignData {
        /** App id. */
        public String E0;
        /** Campaign id. */
        public String F0;
        /** The server allowed the broadcast. */
        public boolean G0;
        /** Start (ms) and length (ms) of the quiet time in which the campaign is not broadcast again. */
        public long H0;
        public long I0;
        /** Message, title, user data and custom data of the notification. */
        public String J0;
        public String K0;
        public String L0;
        public String M0;

        /** A quiet time of the given seconds from now. */
        public void a(long seconds) {
            H0 = System.currentTimeMillis();
            I0 = seconds * 1000;
        }

        /** True within the quiet time. */
        public boolean b() {
            return System.currentTimeMillis() < H0 + I0;
        }
    }

    /** Asks the server whether the campaign is broadcast for this trigger, with the app's user info for it. */
    public static void a(CampaignInfo info, Context context, CampaignData data, String triggerId, Proximity.TriggerState triggerState,
                         Map<String, String> userInfo, Set activeCampaignIds, String campaignType) {
        final JSONObject body = new JSONObject();
        try {
            body.put("device_id", CampaignsService.getDeviceId(context))
                    .put("beacon_id", info.L0)
                    .put("trigger_id", triggerId)
                    .put("trigger", triggerState.getTriggerState())
                    .put("user_info", userInfo == null ? new JSONObject() : new JSONObject(userInfo));
        } catch (JSONException e) {
            E0.e("Failed to build trigger", e);
            return;
        }
        final EditorKey appKey = EditorKey.forApp(data.E0);
        final String path = "campaigns/" + Uri.encode(data.F0) + "/trigger";
        new MeridianRequest<JSONObject>(new CampaignTriggerResponseListener(info, data, triggerState, campaignType, context, activeCampaignIds),
                new CampaignTriggerErrorListener(data)) {
            @Override
            protected String getUrl() {
                return apiUrl(appKey, path);
            }

            @Override
            protected int getMethod() {
                return Request.Method.POST;
            }

            @Override
            protected byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected JSONObject parse(byte[] bytes) throws Exception {
                return new JSONObject(text(bytes));
            }
        }.sendRequest();
    }
}
