/*
 * After a successful reset, shows a short confirmation toast and restarts campaign monitoring for
 * CampaignListFragment's static key, using the tapped view's context.
 */
package com.valrorio.meridian.internal.debug;

import android.view.View;
import android.widget.Toast;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.requests.MeridianRequest;

public class ResetSucceededListener implements MeridianRequest.Listener<Void> {

    /**
     * The tapped row; its context is reused when the response arrives.
     */
    public final View view;

    public ResetSucceededListener(View v) {
        view = v;
    }

    @Override
    public void onResponse(Void meridianObjs) {
        Toast.makeText(view.getContext(), R.string.mr_debug_mode_reset_succeeded, Toast.LENGTH_SHORT).show();
        CampaignsService.startMonitoring(view.getContext(), CampaignListFragment.editorKey);
    }
}
