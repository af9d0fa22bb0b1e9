/*
 * Logs a failed campaign trigger request at error level, naming the campaign by campaignData.F0
 * and attaching the Throwable.
 */
package app.campaigns;

import com.valrorio.meridian.campaigns.CampaignInfo;
import com.valrorio.meridian.requests.MeridianRequest;

public class CampaignTriggerErrorListener implements MeridianRequest.ErrorListener {
    public final CampaignInfo.CampaignData campaignData;

    public CampaignTriggerErrorListener(CampaignInfo.CampaignData campaignData)
    {
        this.campaignData = campaignData;
    }

    @Override
    public void onError(Throwable error)
    {
        // Only logs; campaignData is left unchanged, so no trigger state is updated on failure.
        CampaignInfo.E0.e("Error Requesting Campaign %s trigger!", this.campaignData.F0, error);
    }
}
