/*
 * Serves as a ServiceCallback that, when handled, forwards a stored campaign trigger to
 * CampaignInfo.a. The context and data map supplied by the caller are passed through, with null
 * and the fixed label "passive" as the remaining arguments.
 */
package app.campaigns;

import android.content.Context;

import com.valrorio.meridian.campaigns.CampaignInfo;
import com.valrorio.meridian.location.Proximity;

import java.util.Map;

public class CampaignTriggerAction implements ServiceCallback{
    public final CampaignInfo info;
    public final CampaignInfo.CampaignData campaignData;
    public final String triggerId;
    public final Proximity.TriggerState triggerState;

    public CampaignTriggerAction(CampaignInfo info, CampaignInfo.CampaignData campaignData, String triggerId, Proximity.TriggerState triggerState)
    {
        this.info = info;
        this.campaignData = campaignData;
        this.triggerId = triggerId;
        this.triggerState = triggerState;
    }

    @Override
    public void handle(Context context, Map<String,String> data)
    {
        // The captured info, campaignData, triggerId and triggerState are fixed at construction,
        // so each handle call reports the same trigger.
        CampaignInfo.a(this.info, context, campaignData, triggerId, triggerState, data, null, "passive");
    }
}
