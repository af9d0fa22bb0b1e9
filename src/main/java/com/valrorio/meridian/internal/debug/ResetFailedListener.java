/*
 * Reports a failed campaign reset with a short toast and restarts monitoring for
 * CampaignListFragment's static key, using the tapped view's context for both.
 */
package com.valrorio.meridian.internal.debug;

import android.view.View;
import android.widget.Toast;

import com.valrorio.meridian.R;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.requests.MeridianRequest;

public class ResetFailedListener implements MeridianRequest.ErrorListener {

    /**
     * The tapped row, kept only for its context.
     */
    public final View view;

    public ResetFailedListener(View v) {
        view = v;
    }

    @Override
    public void onError(Throwable error) {
        Toast.makeText(view.getContext(), R.string.mr_debug_mode_reset_failed, Toast.LENGTH_SHORT).show();
        CampaignsService.startMonitoring(view.getContext(), CampaignListFragment.editorKey);
    }
}
