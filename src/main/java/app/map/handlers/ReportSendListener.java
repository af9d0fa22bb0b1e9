/*
 * Finishes a report upload. Progress text updates the shared dialog, and the result closes that
 * dialog and shows a non-cancelable alert with a success or error message taken from string
 * resources.
 */
package app.map.handlers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.report.SendReportTask;
import com.valrorio.meridian.maps.MapView;

public class ReportSendListener implements SendReportTask.Listener {
    public final MapViewControlsListener mapViewListener;
    public final ProgressDialog progressDialog;

    public ReportSendListener(MapViewControlsListener mapViewListener, ProgressDialog progressDialog) {
        this.mapViewListener = mapViewListener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onProgress(String message) {
        progressDialog.setMessage(message);
    }

    @Override
    public void onResult(boolean isSuccessfullyUploaded) {
        // The progress dialog is closed before the alert appears, whether or not the upload
        // succeeded.
        progressDialog.cancel();
        String message;
        if (isSuccessfullyUploaded) {
            message = mapViewListener.mapView.getResources().getString(R.string.mr_debug_mode_report_sent_ok);
        } else {
            message = mapViewListener.mapView.getResources().getString(R.string.mr_debug_mode_report_sent_error);

        }

        new AlertDialog.Builder(mapViewListener.mapView.getContext())
                .setCancelable(false)
                .setTitle("Report")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Because the alert cannot be cancelled, OK is the only way to leave it,
                        // and pressing it calls MapView.r on the report's map view.
                        MapView.r(mapViewListener.mapView);
                    }
                })
                .show();
    }
}
