/*
 * Builds and sends a debug report when the report dialog's button is clicked. A Report holding the
 * typed comment is filled by three collectors that share it and one progress dialog. The log
 * collector's listener then submits SendReportTask, whose listener closes the dialog and shows the
 * outcome.
 */
package app.map.handlers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.EditText;

import com.valrorio.meridian.internal.report.CollectDeviceInfoTask;
import com.valrorio.meridian.internal.report.CollectLocationDataTask;
import com.valrorio.meridian.internal.report.CollectLogTask;
import com.valrorio.meridian.internal.report.Report;
import com.valrorio.meridian.internal.report.SendReportTask;
import com.valrorio.meridian.maps.MapControls;
import com.valrorio.meridian.maps.MapView;

public class ReportDialogClickListener implements DialogInterface.OnClickListener {

    public final MapControls mapControls;
    public final EditText commentField;

    public ReportDialogClickListener(MapControls controls, EditText commentField) {
        this.mapControls = controls;
        this.commentField = commentField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing happens without a controls listener. When one is set, it must be a
        // MapViewControlsListener, or the cast throws ClassCastException.
        MapControls.n listener = mapControls.n1;
        if (listener != null) {
            String comment = commentField.getText().toString();
            MapViewControlsListener controlsListener = (MapViewControlsListener) listener;
            Report report = new Report();
            report.setComment(comment);
            ProgressDialog progressDialog = new ProgressDialog(controlsListener.mapView.getContext());
            // The user cannot dismiss this dialog; ReportSendListener.onResult cancels it once
            // sending ends.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            SendReportTask sendTask = new SendReportTask(new ReportSendListener(controlsListener, progressDialog));
            AsyncTask<Void, String, Report.Device> deviceInfoTask = new CollectDeviceInfoTask(
                    controlsListener.mapView.getContext(), controlsListener.mapView,
                    new DeviceInfoListener(progressDialog, report));
            MapView mapView = controlsListener.mapView;
            AsyncTask<Void, String, Report.Meridian> locationDataTask = new CollectLocationDataTask(mapView,
                    mapView.q1, mapView.r1, new LocationDataListener(progressDialog, report));
            // The log task sends the report once the log has been collected
            AsyncTask<Void, String, StringBuilder> logTask = new CollectLogTask(
                    new ReportLogListener(progressDialog, report, sendTask));
            // AsyncTask.SERIAL_EXECUTOR runs background work one task at a time, in submission
            // order. Device info, location data and the log are therefore collected in that order,
            // and the send task, submitted later, queues behind them.
            deviceInfoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            locationDataTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            logTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }
}
