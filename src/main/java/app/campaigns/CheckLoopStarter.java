package app.campaigns;

import android.app.PendingIntent;

import com.valrorio.meridian.campaigns.CampaignsService;

/**
 * Schedules the repeating campaign check loop for the service's current state, first firing after
 * half of the state's check interval.
 */
public class CheckLoopStarter implements Runnable {
    public final CampaignsService service;

    public CheckLoopStarter(CampaignsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        CampaignsService.logger.d("(called)startCheckLoopNow state = %s", service.state.name());
        long interval = service.state.checkIntervalMillis;
        PendingIntent pendingIntent = CampaignsService.createCheckIntent(service.getApplicationContext(), service.state);
        // With a 60000 ms interval the first check comes after 30000 ms, then every 60000 ms.
        // Integer division drops the odd millisecond of an odd interval.
        long half = interval / 2;
        CampaignsService.scheduleRepeating(service.getApplicationContext(), half, interval, pendingIntent);
    }
}
