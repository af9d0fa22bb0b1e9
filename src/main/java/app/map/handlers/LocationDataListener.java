/*
 * Collects the location-data step of a debug report. Progress text goes to the shared progress
 * dialog, and the collected data is stored in the shared Report before ReportLogListener hands
 * that report to the send task.
 */
package app.map.handlers;

import android.app.ProgressDialog;

import com.valrorio.meridian.internal.report.CollectLocationDataTask;
import com.valrorio.meridian.internal.report.Report;

public class LocationDataListener implements CollectLocationDataTask.Listener{
    public final Report report;
    public final ProgressDialog progressDialog;

    public LocationDataListener(ProgressDialog progressDialog, Report report) {
        this.progressDialog = progressDialog;
        this.report = report;
    }

    @Override
    public void onProgress(String message) {
        progressDialog.setMessage(message);
    }

    @Override
    public void onResult(Report.Meridian locationData) {
        report.setMeridian(locationData);
    }
}
