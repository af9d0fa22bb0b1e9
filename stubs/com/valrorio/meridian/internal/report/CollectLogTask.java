// Stand-in for the map SDK's report step that reads the app's recent log (not served): `logcat -d`.
package com.valrorio.meridian.internal.report;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CollectLogTask extends AsyncTask<Void, String, StringBuilder> {
    public interface Listener {
        void onProgress(String message);
        void onResult(String log);
    }

    private final Listener listener;

    public CollectLogTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected StringBuilder doInBackground(Void... voids) {
        publishProgress("Collecting log...");
        StringBuilder log = new StringBuilder();
        try {
            Process p = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500"});
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) log.append(line).append('\n');
            }
        } catch (Exception e) {
            log.append("log not readable: ").append(e);
        }
        return log;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(StringBuilder log) {
        listener.onResult(log.toString());
    }
}
