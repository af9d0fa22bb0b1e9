/*
 * Appends campaigns from the list response to the fragment's static campaign list. On completion
 * it either installs a fresh list adapter or shows an error alert when the error listener has set
 * campaignsLoaded. The screen event is logged either way.
 */
package app.debug;

import android.app.AlertDialog;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.Campaign;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.internal.debug.CampaignListFragment;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignListPageListener implements MeridianRequest.PageListener {
	public final CampaignListFragment fragment;

	public CampaignListPageListener (CampaignListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onComplete () {
		// A false flag means no error was reported, so the adapter is rebuilt over the campaigns
		// collected in onResponse.
		if (!fragment.campaignsLoaded) {
			fragment.adapter = fragment.new CampaignListAdapter();
			fragment.sectionsView.setAdapter(fragment.adapter);
		} else {
			if (this.fragment.isAdded()) {
				new AlertDialog.Builder(this.fragment.getActivity())
					.setTitle(this.fragment.getString(R.string.mr_error_title))
					.setMessage(this.fragment.getString(R.string.mr_error_loading_campaigns))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.mr_ok, null)
					.show();
			}
		}
		MeridianAnalytics.logScreenEvent("campaignList");
	}

	@Override
	public void onResponse (Object response) {
		JSONArray results = ((JSONObject)response).optJSONArray("results");
		// A missing or non-array "results" key gives null and adds nothing. An entry that fails to
		// parse is logged and skipped, so the remaining entries still load.
		if (results != null) {
			for (int i = 0; i < results.length(); i++) {
				try {
					Campaign campaign = Campaign.fromJSON(results.getJSONObject(i));
					CampaignListFragment.campaigns.add(campaign);
				} catch (JSONException e) {
					CampaignListFragment.logger.d("(Error parsing JSON) %s", e.toString());
				}
			}
		}
	}
}
