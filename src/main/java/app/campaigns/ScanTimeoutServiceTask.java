/*
 * Runs as a periodic TimerTask that ends the BLE scan of a CampaignsService. While
 * CampaignsService.e is true, every cache is processed with e(context, false) on each run. The
 * scan ends when beaconSeen is set, when nanoTime minus lastBeaconNanos reaches service.I0.H0, or
 * when CampaignsService.e becomes false. At that point the task cancels itself, sets I0 to
 * CONTINUOUS if no beacon was seen, stops the scan and counts down doneLatch.
 */
package app.campaigns;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;

import com.valrorio.meridian.campaigns.CampaignCache;
import com.valrorio.meridian.campaigns.CampaignInfo;
import com.valrorio.meridian.campaigns.CampaignsService;

import java.util.Collection;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ScanTimeoutServiceTask extends TimerTask {
    public final CampaignsService service;
    public final HashMap campaignCaches;
    public final AtomicBoolean beaconSeen;
    public final AtomicLong lastBeaconNanos;
    public final BluetoothAdapter bluetoothAdapter;
    public final ScanCallback scanCallback;
    public final CountDownLatch doneLatch;

    public ScanTimeoutServiceTask(CampaignsService service, HashMap campaignCaches, AtomicBoolean beaconSeen, AtomicLong lastBeaconNanos, BluetoothAdapter bluetoothAdapter, ScanCallback scanCallback, CountDownLatch doneLatch)
    {
        this.service = service;
        this.campaignCaches = campaignCaches;
        this.beaconSeen = beaconSeen;
        this.lastBeaconNanos = lastBeaconNanos;
        this.bluetoothAdapter = bluetoothAdapter;
        this.scanCallback = scanCallback;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        // Cache processing happens before the stop check, so it also runs once on the final pass
        // if CampaignsService.e is still true.
        if (CampaignsService.e(service.getApplicationContext()))
        {
            for (CampaignCache cache:(Collection<CampaignCache>)campaignCaches.values())
                cache.e(service.getApplicationContext(), false);
        }

        boolean seen = beaconSeen.get();
        // Any one of the three conditions ends the scan. E.g. with beaconSeen false,
        // lastBeaconNanos at 1,000 and nanoTime at 6,000, a threshold of 5,000 stops it.
        if (seen || System.nanoTime() - lastBeaconNanos.get() >= service.I0.H0 || !CampaignsService.e(service.getApplicationContext()))
        {
            // After cancel the Timer no longer schedules this task, so the shutdown steps below
            // happen only once.
            this.cancel();

            // A scan that saw a beacon leaves I0 as it is; only an unproductive scan returns it to
            // CONTINUOUS.
            if (!seen)
                service.I0 = CampaignInfo.UpdateCheckState.CONTINUOUS;

            CampaignsService.E0.d("Canceled due to timeout! new state = %s", service.I0.name());
            BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            // With no scanner available, stopScan is skipped, but doneLatch is still counted down.
            if (bluetoothLeScanner != null)
                bluetoothLeScanner.stopScan(scanCallback);
            // Releasing the latch after stopScan means any thread awaiting doneLatch continues
            // only once scanning has been told to stop.
            doneLatch.countDown();
        }
    }
}
