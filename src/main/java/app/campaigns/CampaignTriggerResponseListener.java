/*
 * Processes the server's reply to a campaign trigger request. When "shouldBroadcast" is true, it
 * logs analytics, copies the notification fields into campaignData and sends a CAMPAIGNS_BROADCAST
 * intent carrying them as extras. Otherwise it applies any cooldowns found in "meta". After a
 * broadcast it stamps campaignData.H0 with the current time, sets I0 and removes the campaign id
 * from activeCampaignIds.
 */
package app.campaigns;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valrorio.meridian.campaigns.CampaignInfo;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.location.Proximity;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;

import compat.broadcast.BroadcastSender;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignTriggerResponseListener implements MeridianRequest.Listener {
    public final CampaignInfo.CampaignData campaignData;
    public final CampaignInfo info;
    public final Proximity.TriggerState triggerState;
    public final String campaignType;
    public final Context context;
    /**
     * May be null; removal at the end is skipped in that case.
     */
    public final Set activeCampaignIds;

    public CampaignTriggerResponseListener(CampaignInfo info, CampaignInfo.CampaignData campaignData, Proximity.TriggerState triggerState, String campaignType, Context context, Set activeCampaignIds)
    {
        this.campaignData = campaignData;
        this.info = info;
        this.triggerState = triggerState;
        this.campaignType = campaignType;
        this.context = context;
        this.activeCampaignIds = activeCampaignIds;
    }

    @Override
    public void onResponse(Object response)
    {
        JSONObject jsonObject = (JSONObject) response;
        String campaignInfoId = this.info.L0;
        String triggerStateName = triggerState.getTriggerState();
        try {
            // The boolean is stored in G0 as well as tested. A missing or non-boolean
            // "shouldBroadcast" throws and lands in the catch, which sets G0 false.
            if (this.campaignData.G0 = jsonObject.getBoolean("shouldBroadcast")) {
                MeridianAnalytics.logCampaignEvent("campaign_triggered", "Campaign Triggered", campaignInfoId,
                        this.campaignData.F0, triggerStateName, campaignType, 0L, null);
                CampaignInfo.E0.i("Triggered campaign %s.", this.campaignData.F0);
                // getJSONObject throws when "notification" is absent, which also clears G0 through
                // the catch, so no broadcast is sent.
                JSONObject notification = jsonObject.getJSONObject("notification");
                this.campaignData.J0 = notification.optString("message", "");
                this.campaignData.K0 = notification.optString("title", "");
                this.campaignData.L0 = notification.optString("userData", null);
                this.campaignData.M0 = notification.optString("custom", null);
                String path = notification.optString("path", null);
                // without user data, the notification path is passed on as an app url
                if (this.campaignData.L0 == null && !Strings.isNullOrEmpty(path)) {
                    JSONObject userData = new JSONObject();
                    userData.put("appurl", path);
                    this.campaignData.L0 = userData.toString();
                }
            } else {
                // Each cooldown found is handled in turn: broadcaster, then campaign, then
                // not-broadcasting. If several are present, campaignData.a is called once for each
                // positive value.
                JSONObject meta = jsonObject.optJSONObject("meta");
                if (meta != null) {
                    JSONObject broadcasterCooldown = meta.optJSONObject("BroadcasterCooldown");
                    if (broadcasterCooldown != null) {
                        long seconds = broadcasterCooldown.optInt("seconds_remaining", 0);
                        // Zero or missing seconds are only logged, so a is never called with 0.
                        if (seconds > 0L)
                            this.campaignData.a(seconds);
                        CampaignInfo.E0.i("Campaign %s not triggered (broadcaster cooldown %d sec)",
                                this.campaignData.F0, seconds);
                    }
                    JSONObject campaignCooldown = meta.optJSONObject("CampaignCooldown");
                    if (campaignCooldown != null) {
                        // E.g. {"CampaignCooldown":{"seconds_remaining":30}} calls a(30) and logs
                        // "cooldown 30 sec".
                        long seconds = campaignCooldown.optInt("seconds_remaining", 0);
                        if (seconds > 0L)
                            this.campaignData.a(seconds);
                        CampaignInfo.E0.i("Campaign %s not triggered (cooldown %d sec)", this.campaignData.F0, seconds);
                    }
                    JSONObject notBroadcasting = meta.optJSONObject("CampaignNotCurrentlyBroadcastingFailure");
                    if (notBroadcasting != null) {
                        long seconds = notBroadcasting.optInt("seconds_remaining", 0);
                        if (seconds > 0L)
                            this.campaignData.a(seconds);
                        CampaignInfo.E0.i("Campaign %s not triggered (CampaignNotCurrentlyBroadcastingFailure %d sec)",
                                this.campaignData.F0, seconds);
                    }
                } else {
                    CampaignInfo.E0.i("Campaign %s not triggered", this.campaignData.F0);
                }
            }
        } catch (JSONException parseError) {
            this.campaignData.G0 = false;
            CampaignInfo.E0.e("Failed to parse trigger", parseError);
        }

        // No intent is sent when the trigger was not granted or when campaignData.b() returns
        // true.
        if (this.campaignData.b() || !this.campaignData.G0)
            return;

        String broadcastTriggerType = this.triggerState.getTriggerState();
        String appId = this.campaignData.E0;
        String campaignId = this.campaignData.F0;
        String title = this.campaignData.K0;
        String message = this.campaignData.J0;
        String userData = this.campaignData.L0;
        String custom = this.campaignData.M0;
        Intent intent = new Intent("com.valrorio.meridian.CAMPAIGNS_BROADCAST");
        // The category is the receiving app's package name, so only receivers registered with that
        // category match.
        intent.addCategory(context.getPackageName());
        // Each extra is added only when its value is non-null and non-empty, so receivers must
        // treat every extra as optional.
        if (appId != null && appId.length() > 0)
            intent.putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_APPID", appId);
        if (campaignId != null && campaignId.length() > 0)
            intent.putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_CAMPAIGNID", campaignId);
        if (broadcastTriggerType != null && broadcastTriggerType.length() > 0)
            intent.putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_TRIGGERTYPE", broadcastTriggerType);
        if (this.campaignType != null && this.campaignType.length() > 0)
            intent.putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_CAMPAIGNTYPE", this.campaignType);
        if (title != null && title.length() > 0)
            intent.putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_TITLE", title);
        if (message != null && message.length() > 0)
            intent.putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_MESSAGE", message);
        if (userData != null && userData.length() > 0)
            intent.putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_USER_DATA", userData);
        if (custom != null && custom.length() > 0)
            intent.putExtra("com.valrorio.meridian.NOTIFICATION_CUSTOM_EXTRA", custom);
        // From API level 26 the intent goes through BroadcastSender; older releases use the plain
        // context broadcast.
        if (Build.VERSION.SDK_INT >= 26)
            BroadcastSender.sendBroadcast(context, intent, null);
        else
            context.sendBroadcast(intent);

        // H0 holds wall-clock milliseconds from currentTimeMillis, taken after the broadcast was
        // sent.
        this.campaignData.H0 = System.currentTimeMillis();
        this.campaignData.I0 = 1000 * 10;

        // Removed only after a successful broadcast. Declined or failed triggers leave the id in
        // the set.
        if (this.activeCampaignIds != null)
            this.activeCampaignIds.remove(this.campaignData.F0);
    }
}
