/*
 * Adapts the newer ScanCallback API to a legacy BluetoothAdapter.LeScanCallback. Each result's
 * device, RSSI and raw scan record bytes are forwarded to leCallback.
 */
package app.campaigns;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.List;

public class LeScanCallbackAdapter extends ScanCallback {
    public final BluetoothAdapter.LeScanCallback leCallback;

    public LeScanCallbackAdapter(BluetoothAdapter.LeScanCallback callback) {
        super();
        this.leCallback = callback;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        // Results lacking a scan record or its bytes are dropped, so leCallback never receives a
        // null byte array.
        if (result.getScanRecord() != null && result.getScanRecord().getBytes() != null)
            leCallback.onLeScan(
                    result.getDevice(),
                    result.getRssi(),
                    result.getScanRecord().getBytes());
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        // Batch results are forwarded one at a time in list order. The callbackType passed is not
        // used by onScanResult.
        for (ScanResult result:results)
            this.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }
}
