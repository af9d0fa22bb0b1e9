// Stand-in for the map SDK's report step that describes the map and the device's location (not served).
package com.valrorio.meridian.internal.report;

import android.os.AsyncTask;

import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.maps.MapView;

import org.json.JSONObject;

public class CollectLocationDataTask extends AsyncTask<Void, String, Report.Meridian> {
    public interface Listener {
        void onProgress(String message);
        void onResult(Report.Meridian meridian);
    }

    private final String appKey;
    private final String mapKey;
    private final MeridianLocation location;
    private final MeridianOrientation orientation;
    private final Listener listener;

    public CollectLocationDataTask(MapView mapView, MeridianLocation location, MeridianOrientation orientation, Listener listener) {
        this.appKey = mapView.appKey == null ? null : mapView.appKey.getId();
        this.mapKey = mapView.mapKey == null ? null : mapView.mapKey.getId();
        this.location = location;
        this.orientation = orientation;
        this.listener = listener;
    }

    @Override
    protected Report.Meridian doInBackground(Void... voids) {
        publishProgress("Collecting location data...");
        try {
            JSONObject json = new JSONObject().put("app", appKey).put("map", mapKey);
            if (location != null) {
                json.put("location", new JSONObject().put("map", location.getMapKey().getId())
                        .put("x", location.getPoint().x).put("y", location.getPoint().y));
            }
            if (orientation != null) json.put("heading", orientation.getHeading());
            return new Report.Meridian(json);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Report.Meridian meridian) {
        listener.onResult(meridian);
    }
}
