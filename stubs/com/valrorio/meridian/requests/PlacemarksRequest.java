// Stand-in for the map SDK's placemarks request (not served): GET {base}/api/locations/{app}/maps/{map}/placemarks,
// or all placemarks of an app when only the app key is set; paged.
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlacemarksRequest extends MeridianJSONRequest<List<Placemark>> {
    private final EditorKey appKey;
    private final EditorKey mapKey;

    private PlacemarksRequest(EditorKey appKey, EditorKey mapKey, Listener<List<Placemark>> listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.appKey = mapKey != null ? mapKey.getParent() : appKey;
        this.mapKey = mapKey;
    }

    @Override
    protected String getUrl() {
        return apiUrl(appKey, mapKey != null ? "maps/" + Uri.encode(mapKey.getId()) + "/placemarks" : "placemarks");
    }

    @Override
    protected List<Placemark> parseJSON(JSONObject json) throws Exception {
        JSONArray results = json.getJSONArray("results");
        List<Placemark> placemarks = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) placemarks.add(Placemark.fromJSON(results.getJSONObject(i), appKey));
        return placemarks;
    }

    public static class Builder {
        private EditorKey appKey;
        private EditorKey mapKey;
        private Listener<List<Placemark>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) { this.appKey = appKey; return this; }
        public Builder setMapKey(EditorKey mapKey) { this.mapKey = mapKey; return this; }
        public Builder setListener(Listener<List<Placemark>> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public MeridianJSONRequest<List<Placemark>> build() {
            return new PlacemarksRequest(appKey, mapKey, listener, errorListener);
        }
    }
}
