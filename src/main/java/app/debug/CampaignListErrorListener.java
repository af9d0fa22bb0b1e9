/*
 * On a failed list request, sets the fragment's campaignsLoaded flag and logs the error.
 * CampaignListPageListener treats a true flag as failure and shows an alert.
 */
package app.debug;

import com.valrorio.meridian.internal.debug.CampaignListFragment;
import com.valrorio.meridian.requests.MeridianRequest;

public class CampaignListErrorListener implements MeridianRequest.ErrorListener {
	public final CampaignListFragment fragment;

	public CampaignListErrorListener (CampaignListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError (Throwable error) {
		this.fragment.campaignsLoaded = true;
		CampaignListFragment.logger.e("Error retrieving the list of campaigns", error);
	}
}
