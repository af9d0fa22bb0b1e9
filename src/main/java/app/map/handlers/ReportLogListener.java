/*
 * Handles the last step of report collection. Progress text goes to the shared dialog, and the
 * collected log is stored in the Report, which is then handed to the send task.
 */
package app.map.handlers;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.valrorio.meridian.internal.report.CollectLogTask;
import com.valrorio.meridian.internal.report.Report;
import com.valrorio.meridian.internal.report.SendReportTask;

public class ReportLogListener implements CollectLogTask.Listener {
    public final ProgressDialog progressDialog;
    public final Report report;
    public final SendReportTask reportTask;

    public ReportLogListener(ProgressDialog progressDialog, Report report, SendReportTask reportTask) {
        this.progressDialog = progressDialog;
        this.report = report;
        this.reportTask = reportTask;
    }

    @Override
    public void onProgress(String message) {
        progressDialog.setMessage(message);
    }

    @Override
    public void onResult(String log) {
        report.setLog(log);
        // An AsyncTask can be executed only once, so a second onResult on this listener would make
        // this call throw IllegalStateException.
        reportTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, report);
    }
}
