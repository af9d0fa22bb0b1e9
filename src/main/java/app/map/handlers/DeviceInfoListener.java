/*
 * Collects the device-information step of a debug report. Progress text goes to the shared
 * progress dialog, and the collected device data is stored in the shared Report, which is sent
 * once the log has been collected.
 */
package app.map.handlers;

import android.app.ProgressDialog;

import com.valrorio.meridian.internal.report.CollectDeviceInfoTask;
import com.valrorio.meridian.internal.report.Report;

public class DeviceInfoListener implements CollectDeviceInfoTask.Listener {
    public final Report report;
    public final ProgressDialog progressDialog;

    public DeviceInfoListener(ProgressDialog progressDialog, Report report) {
        this.progressDialog = progressDialog;
        this.report = report;
    }

    @Override
    public void onProgress(String message) {
        progressDialog.setMessage(message);
    }

    @Override
    public void onResult(Report.Device device) {
        report.setDevice(device);
    }
}
