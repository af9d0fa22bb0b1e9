/*
 * Logs campaign-loading request failures at debug level using the error's toString text.
 */
package app.campaigns;

import com.valrorio.meridian.campaigns.CampaignCache;
import com.valrorio.meridian.requests.MeridianRequest;

public class CampaignsLoadErrorListener implements MeridianRequest.ErrorListener {
    @Override
    public void onError(Throwable error)
    {
        CampaignCache.E0.d("(Error loading campaigns) %s", error.toString());
    }
}
