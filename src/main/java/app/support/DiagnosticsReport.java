/*
 * Builds the plain-text diagnostics report that the logs screen shows and attaches to email, and
 * finds the log file the report reads. buildReport writes three sections in order: endpoint and
 * app status, device capabilities and settings, then the last lines of the file returned by
 * findLogFile. Status values fall back to Unknown when no endpoint is available. The shared logger
 * is also used by the logs screen.
 */
package app.support;

import android.os.Build;

import com.welbemex.hid.activity.MainActivity;
import com.welbemex.hid.util.CoroutineResultKt;

import app.jalredex.LorvoTorUtils;
import app.unlock.EndpointInfo;

import app.util.PermissionUtils;

import welbemex.kurogo.application.KurogoApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class DiagnosticsReport {
    public static final Logger logger = LoggerFactory.getLogger("HID Plugin");

    public static String buildReport(MainActivity activity) {
        final StringBuilder sb = new StringBuilder();
        // May be null; every status value that depends on it then prints Unknown.
        EndpointInfo endpoint = LorvoTorUtils.getLorvoTorInstance(activity);

        // Readers in range needs both an endpoint and a non-empty last known value; otherwise it
        // prints Unknown. The app version, opening modes and mobile ID count are appended whatever
        // the endpoint state.
        sb.append("=== Status ===\n")
                .append("Origo SDK version: ")
                .append(endpoint != null ? endpoint.info.getLorvoTorAPIVersion() : "Unknown")
                .append("\n")
                .append("Nimbus app version: ")
                .append(LorvoTorUtils.getAppVersionName())
                .append("\n")
                .append("Endpoint ID: ")
                .append(endpoint != null ? endpoint.getEndpointId() : "Unknown")
                .append("\n")
                .append("Last synchronization: ")
                .append(endpoint != null && endpoint.getLastSynchronization() != null ?
                        endpoint.getLastSynchronization().toString() : "Unknown")
                .append("\n")
                .append("Opening modes enabled: ")
                .append(LorvoTorUtils.describeEnabledTriggers())
                .append("\n")
                .append("Readers in range: ")
                .append(endpoint != null && LorvoTorUtils.lastKnownValue != null &&
                        !LorvoTorUtils.lastKnownValue.isEmpty() ?
                        LorvoTorUtils.lastKnownValue : "Unknown")
                .append("\n")
                .append("Endpoint is personalized: ")
                .append(endpoint != null ? (endpoint.info.isPersonalized() ? "Yes" : "No") : "Unknown")
                .append("\n")
                .append("Mobile IDs: ")
                .append(LorvoTorUtils.getMobileKeyCount(activity))
                .append("\n\n");

        // Location support comes from the GPS system feature, so a device without GPS hardware
        // reads Not supported even if location settings are on; enabled state and permission
        // reflect current settings and grants.
        sb.append("=== Device ===\n")
                .append("OS version: Android ")
                .append(Build.VERSION.RELEASE)
                .append(" (API Level ")
                .append(Build.VERSION.SDK_INT)
                .append(")\n")
                .append("Device model: ")
                .append(Build.MANUFACTURER)
                .append(" ")
                .append(Build.MODEL)
                .append("\n")
                .append("Bluetooth LE: ")
                .append(CoroutineResultKt.isBluetoothLeSupported() ? "Supported" : "Not supported")
                .append(" and ")
                .append(CoroutineResultKt.isBluetoothEnabled() ? "enabled" : "disabled")
                .append("\n")
                .append("NFC: ")
                .append(CoroutineResultKt.isNfcSupported() ? "Supported" : "Not supported")
                .append(" and ")
                .append(CoroutineResultKt.isNfcEnabled() ? "enabled" : "disabled")
                .append("\n")
                .append("Location services: ")
                .append(!KurogoApplication.instance.getPackageManager().hasSystemFeature("android.hardware.location.gps") ?
                        "Not supported" : "Supported")
                .append(" and ")
                .append(!PermissionUtils.isLocationEnabled(activity) ? "disabled" : "enabled")
                .append("\n")
                .append("Location permission: ")
                .append(LorvoTorUtils.hasFineLocationPermission(activity) ?
                        "Granted" : "Not granted")
                .append("\n\n");

        sb.append("=== Logs ===\n");

        // Looked up again here rather than passed in, so the logs section always reads the current
        // first match.
        File file = findLogFile(activity);
        StringBuilder logOutput = new StringBuilder();

        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            int logTrimLength = 1000;
            // Runs tail as a separate process for the last 1000 lines of the file. When
            // findLogFile returns null, string concatenation puts the word null in the command as
            // the path.
            process = Runtime.getRuntime().exec("tail -" + logTrimLength + " " + file);
            // Only standard output is read; anything tail writes to standard error stays out of
            // the report.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                logOutput.append(line);
                // readLine strips line ends, so each line is re-terminated with the platform
                // separator.
                logOutput.append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            // The process is destroyed whether or not reading finished, so no tail process is left
            // behind.
            if (process != null) {
                process.destroy();
            }
        }

        sb.append(logOutput.toString());
        return sb.toString();
    }

    /**
     * Returns a file in the app's internal files directory whose name starts with "hid_plugin", or
     * null when the directory is missing or holds none. listFiles gives no order, so with several
     * matches any one may be returned.
     */
    public static File findLogFile(MainActivity context) {
        // getFilesDir is the app's private internal storage; for sharing, LogsFragment writes the
        // report to external storage separately.
        File filesDirectory = context.getApplicationContext().getFilesDir();
        // LogFileFilter uses matches(), which tests the whole name. The pattern therefore accepts
        // any name that begins with the prefix, such as the prefix followed by .log, but not a
        // name where the prefix appears later.
        Pattern pattern = Pattern.compile("^hid_plugin.*");

        if(filesDirectory != null && filesDirectory.exists()){
            File[] logFiles = filesDirectory.listFiles(new LogFileFilter(pattern));
            return logFiles != null && logFiles.length > 0 ? logFiles[0] : null;
        } else {
            return null;
        }
    }
}
