// Stand-in for the map SDK's single placemark request (not served): GET {base}/api/locations/{app}/placemarks/{id}.
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONObject;

public class PlacemarkRequest extends MeridianJSONRequest<Placemark> {
    private final EditorKey appKey;
    private final String placemarkId;

    private PlacemarkRequest(EditorKey appKey, String placemarkId, Listener<Placemark> listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.appKey = appKey;
        this.placemarkId = placemarkId;
    }

    @Override
    protected String getUrl() {
        return apiUrl(appKey, "placemarks/" + Uri.encode(placemarkId));
    }

    @Override
    protected Placemark parseJSON(JSONObject json) throws Exception {
        return Placemark.fromJSON(json, appKey);
    }

    public static class Builder {
        private EditorKey appKey;
        private String placemarkId;
        private Listener<Placemark> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) { this.appKey = appKey; return this; }
        public Builder setPlacemarkID(String placemarkId) { this.placemarkId = placemarkId; return this; }
        public Builder setListener(Listener<Placemark> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public MeridianJSONRequest<Placemark> build() {
            return new PlacemarkRequest(appKey, placemarkId, listener, errorListener);
        }
    }
}
