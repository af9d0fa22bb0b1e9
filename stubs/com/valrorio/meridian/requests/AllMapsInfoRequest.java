// Stand-in for the map SDK's all-maps request (not served): GET {base}/api/locations/{app}/maps, paged.
package com.valrorio.meridian.requests;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AllMapsInfoRequest extends MeridianJSONRequest<List<MapInfo>> {
    private final EditorKey appKey;

    private AllMapsInfoRequest(EditorKey appKey, Listener<List<MapInfo>> listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.appKey = appKey;
    }

    @Override
    protected String getUrl() {
        return apiUrl(appKey, "maps");
    }

    @Override
    protected List<MapInfo> parseJSON(JSONObject json) throws Exception {
        JSONArray results = json.getJSONArray("results");
        List<MapInfo> maps = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) maps.add(MapInfo.fromJSON(results.getJSONObject(i), appKey));
        return maps;
    }

    public static class Builder {
        private EditorKey appKey;
        private Listener<List<MapInfo>> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) { this.appKey = appKey; return this; }
        public Builder setListener(Listener<List<MapInfo>> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public AllMapsInfoRequest build() {
            return new AllMapsInfoRequest(appKey, listener, errorListener);
        }
    }
}
