/*
 * Receives the campaign details response and its completion. onResponse parses the campaign into
 * the fragment's static field and picks its beacons. onComplete refreshes the adapter, or shows an
 * alert when the error listener has set the failure flag. The screen event is logged in both
 * cases.
 */
package app.debug;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.Campaign;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.internal.debug.CampaignDetailsFragment;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONObject;

public class CampaignDetailsPageListener implements MeridianRequest.PageListener {
	public final CampaignDetailsFragment fragment;

	public CampaignDetailsPageListener (CampaignDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete () {
		CampaignDetailsFragment fragment = this.fragment;
		if (!fragment.campaignLoadFailed) {
			CampaignDetailsFragment.refreshAdapter(fragment);
		} else {
			// The dialog needs an attached fragment for its activity and strings, so a detached
			// fragment gets neither the dialog nor a refresh.
			if (this.fragment.isAdded()) {
				new AlertDialog.Builder(fragment.getActivity())
					.setTitle(this.fragment.getString(R.string.mr_error_title))
					.setMessage(this.fragment.getString(R.string.mr_error_loading_campaign))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.mr_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The refresh still runs after a failure, once the user dismisses the
							// alert.
							CampaignDetailsFragment.refreshAdapter(CampaignDetailsPageListener.this.fragment);
						}
					})
					.show();
			}
		}
		MeridianAnalytics.logScreenEvent("campaignDetails");
	}

	@Override
	public void onResponse (Object response) {
		// The parsed campaign is stored in a static field, so every instance of the fragment
		// shares it.
		CampaignDetailsFragment.campaign = Campaign.fromJSON((JSONObject)response);
		// Enter-triggered campaigns list their enter beacons and all others list their exit
		// beacons.
		if (CampaignDetailsFragment.campaign.getOnEnter()) {
			fragment.beaconAddresses = CampaignDetailsFragment.campaign.getEnterBeacons();
		} else {
			fragment.beaconAddresses = CampaignDetailsFragment.campaign.getExitBeacons();
		}
	}
}
