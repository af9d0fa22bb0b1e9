/*
 * Shares the campaign title, id and the given log text as plain text through an ACTION_SEND intent
 * started from the details fragment. The click does nothing when the fragment has no activity.
 */
package app.debug;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.valrorio.meridian.internal.debug.CampaignDetailsFragment;

import java.util.Objects;

public class ShareCampaignLogsClickListener implements View.OnClickListener {
	public final CampaignDetailsFragment.DetailsAdapter owner;
	public final String logs;

	public ShareCampaignLogsClickListener(CampaignDetailsFragment.DetailsAdapter owner, String logs) {
		this.owner = owner;
		this.logs = logs;
	}

	@Override
	public void onClick(View view) {
		CampaignDetailsFragment.DetailsAdapter owner = this.owner;
		String logs = this.logs;
		// getActivity returns null while the fragment is detached, and the whole share is skipped
		// then.
		if (owner.fragment.getActivity() != null) {
			Activity activity = owner.fragment.getActivity();
			Objects.requireNonNull(activity);
			ComponentName callingActivity = activity.getComponentName();
			// Plain-text share intent carrying the calling package and activity
			Intent shareIntent = new Intent().setAction("android.intent.action.SEND");
			// The calling package and activity are put under both the AndroidX and support-library
			// extra keys, so a receiver reading either key finds them.
			shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
			shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
			shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity);
			shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity);
			shareIntent.addFlags(524288);
			// For a campaign titled T with id 7, the text reads "Campaign Name: T", then "
			// Campaign Id: 7", then " Campaign Logs:", with the logs on the following lines. This
			// relies on the static campaign having been loaded.
			shareIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) ("Campaign Name: " + CampaignDetailsFragment.campaign.getTitle() + "\n Campaign Id: " + CampaignDetailsFragment.campaign.getKey().getId() + "\n Campaign Logs: \n" + logs));
			shareIntent.setType("text/plain");
			if ("android.intent.action.SEND_MULTIPLE".equals(shareIntent.getAction())) {
				shareIntent.setAction("android.intent.action.SEND");
				shareIntent.removeExtra("android.intent.extra.STREAM");
			}
			owner.fragment.startActivity(shareIntent);
		}
	}
}
