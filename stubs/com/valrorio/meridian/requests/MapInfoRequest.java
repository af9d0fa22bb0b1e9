// Stand-in for the map SDK's map info request (not served): GET {base}/api/locations/{app}/maps/{map}.
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONObject;

public class MapInfoRequest extends MeridianJSONRequest<MapInfo> {
    private final EditorKey mapKey;

    private MapInfoRequest(EditorKey mapKey, Listener<MapInfo> listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.mapKey = mapKey;
    }

    @Override
    protected String getUrl() {
        return apiUrl(mapKey.getParent(), "maps/" + Uri.encode(mapKey.getId()));
    }

    @Override
    protected MapInfo parseJSON(JSONObject json) throws Exception {
        return MapInfo.fromJSON(json, mapKey.getParent());
    }

    public static class Builder {
        private EditorKey mapKey;
        private Listener<MapInfo> listener;
        private ErrorListener errorListener;

        public Builder setMapKey(EditorKey mapKey) { this.mapKey = mapKey; return this; }
        public Builder setListener(Listener<MapInfo> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public MapInfoRequest build() {
            return new MapInfoRequest(mapKey, listener, errorListener);
        }
    }
}
