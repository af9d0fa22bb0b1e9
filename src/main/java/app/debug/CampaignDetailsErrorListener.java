/*
 * Marks the campaign details load as failed on the fragment and logs the error.
 * CampaignDetailsPageListener reads that flag on completion to choose its error dialog.
 */
package app.debug;

import com.valrorio.meridian.internal.debug.CampaignDetailsFragment;
import com.valrorio.meridian.requests.MeridianRequest;

public class CampaignDetailsErrorListener implements MeridianRequest.ErrorListener {
	public final CampaignDetailsFragment fragment;

	public CampaignDetailsErrorListener (CampaignDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError (Throwable error) {
		this.fragment.campaignLoadFailed = true;
		CampaignDetailsFragment.logger.e("Error retrieving the campaign", error);
	}
}
