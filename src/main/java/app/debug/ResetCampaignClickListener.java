/*
 * Resets the displayed campaign from the debug details screen. Monitoring is stopped, then the
 * reset request is sent with the fragment's editor key and the campaign id. Monitoring is
 * restarted with the same key whether the reset succeeds or fails, and a toast reports which
 * outcome occurred.
 */
package app.debug;

import android.view.View;
import android.widget.Toast;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.internal.debug.CampaignDetailsFragment;
import com.valrorio.meridian.requests.MeridianRequest;

public class ResetCampaignClickListener implements View.OnClickListener {
	public final CampaignDetailsFragment.DetailsAdapter owner;

	public ResetCampaignClickListener(CampaignDetailsFragment.DetailsAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		// Monitoring stays stopped only while the request is in flight, because both callbacks
		// restart it.
		CampaignsService.stopMonitoring(view.getContext(), true);
		CampaignsService.resetCampaign(view.getContext(), this.owner.fragment.editorKey, CampaignDetailsFragment.campaignId, new MeridianRequest.Listener() {
			@Override
			public void onResponse(Object response) {
				// The response carries no data. The cast passes only for null, since Void cannot
				// be instantiated.
				Void aVoid = (Void) response;
				Toast.makeText(view.getContext(), R.string.mr_debug_mode_reset_succeeded, Toast.LENGTH_SHORT).show();
				CampaignsService.startMonitoring(view.getContext(), ResetCampaignClickListener.this.owner.fragment.editorKey);
			}
		}, new MeridianRequest.ErrorListener() {
			@Override
			public void onError(Throwable error) {
				Toast.makeText(view.getContext(), R.string.mr_debug_mode_reset_failed, Toast.LENGTH_SHORT).show();
				CampaignsService.startMonitoring(view.getContext(), ResetCampaignClickListener.this.owner.fragment.editorKey);
			}
		});
	}
}
