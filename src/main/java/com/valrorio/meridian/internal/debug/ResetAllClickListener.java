/*
 * Handles the reset-all row: stops campaign monitoring, then resets every campaign for
 * CampaignListFragment's static key, with listeners that report the outcome and restart
 * monitoring.
 */
package com.valrorio.meridian.internal.debug;

import android.view.View;

import com.valrorio.meridian.campaigns.CampaignsService;

public class ResetAllClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        CampaignsService.stopMonitoring(v.getContext(), true);
        CampaignsService.resetAllCampaigns(
                v.getContext(),
                CampaignListFragment.editorKey,
                new ResetSucceededListener(v),
                new ResetFailedListener(v)
        );
    }
}
