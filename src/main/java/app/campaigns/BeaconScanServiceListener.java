/*
 * Handles legacy Bluetooth LE scan callbacks for CampaignsService in the same way as the job
 * listener. Each parsed Beacon goes to every CampaignCache. If any cache reports something other
 * than NOT_TRIGGERED, the scan time is stored in lastTriggerNanos. The first ACTIVE_NOT_TRIGGERED
 * seen while the service's I0 is CONTINUOUS switches I0 to LOW_LATENCY and sets lowLatencyFlag.
 */
package app.campaigns;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valrorio.meridian.campaigns.CampaignCache;
import com.valrorio.meridian.campaigns.CampaignInfo;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.location.Beacon;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class BeaconScanServiceListener implements BluetoothAdapter.LeScanCallback {
    public final HashMap campaignCaches;
    public final CampaignsService service;
    public final AtomicBoolean lowLatencyFlag;
    public final AtomicLong lastTriggerNanos;

    public BeaconScanServiceListener(CampaignsService service, HashMap campaignCaches, AtomicBoolean lowLatencyFlag, AtomicLong lastTriggerNanos)
    {
        this.service = service;
        this.campaignCaches = campaignCaches;
        this.lowLatencyFlag = lowLatencyFlag;
        this.lastTriggerNanos = lastTriggerNanos;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanResult)
    {
        Beacon beacon = Beacon.fromScanData(device, scanResult, rssi);
        // Scan records that do not parse as a Beacon are ignored.
        if (beacon == null)
            return;

        boolean eligible = false;
        for (CampaignCache cache:(Collection<CampaignCache>)campaignCaches.values())
        {
            final CampaignCache.TriggeredState state = cache.a(this.service.getApplicationContext(), beacon, rssi);
            // eligible only ever goes from false to true, so one triggering cache anywhere in the
            // loop is enough to stamp the time below.
            if (state != CampaignCache.TriggeredState.NOT_TRIGGERED || eligible)
                eligible = true;
            // Because I0 is changed inside the branch, the switch to LOW_LATENCY happens at most
            // once per scan callback.
            if (this.service.I0 == CampaignInfo.UpdateCheckState.CONTINUOUS && state == CampaignCache.TriggeredState.ACTIVE_NOT_TRIGGERED)
            {
                this.service.I0 = CampaignInfo.UpdateCheckState.LOW_LATENCY;
                lowLatencyFlag.set(true);
            }
        }
        // The timestamp comes from System.nanoTime(), so it is only meaningful when compared with
        // other nanoTime readings.
        if (eligible)
            lastTriggerNanos.set(System.nanoTime());
    }
}
