// Stand-in for the map SDK's report step that describes the device (not served).
package com.valrorio.meridian.internal.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valrorio.meridian.maps.MapView;

import org.json.JSONObject;

public class CollectDeviceInfoTask extends AsyncTask<Void, String, Report.Device> {
    public interface Listener {
        void onProgress(String message);
        void onResult(Report.Device device);
    }

    private final Context context;
    private final Listener listener;

    public CollectDeviceInfoTask(Context context, MapView mapView, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Report.Device doInBackground(Void... voids) {
        publishProgress("Collecting device info...");
        try {
            DisplayMetrics m = context.getResources().getDisplayMetrics();
            return new Report.Device(new JSONObject().put("model", Build.MANUFACTURER + " " + Build.MODEL)
                    .put("sdk", Build.VERSION.SDK_INT).put("package", context.getPackageName())
                    .put("screen", m.widthPixels + "x" + m.heightPixels));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Report.Device device) {
        listener.onResult(device);
    }
}
