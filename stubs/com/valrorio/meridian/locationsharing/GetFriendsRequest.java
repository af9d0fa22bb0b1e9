// Stand-in for the map SDK's friends request (not served): GET {base}/api/sharing/users/{key}/friends, the
// user's friends with their shared locations as {"results": [...]}. Given app, map and point, the request also
// posts the user's own location (query app_id, map_id, x, y), which is how the upload service shares it.
package com.valrorio.meridian.locationsharing;

import android.net.Uri;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetFriendsRequest extends SharingRequest<List<Friend>> {

    private GetFriendsRequest(String path, Listener<List<Friend>> listener, ErrorListener errorListener) {
        super(GET, path, null, null, listener, errorListener);
    }

    @Override
    protected List<Friend> parse(byte[] data) throws Exception {
        JSONArray results = results(data);
        List<Friend> friends = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) friends.add(Friend.fromJSON(results.getJSONObject(i)));
        return friends;
    }

    public static class Builder {
        private final Uri.Builder query = new Uri.Builder();
        private Listener<List<Friend>> listener;
        private ErrorListener errorListener;

        public Builder setAppId(String appId) { query.appendQueryParameter("app_id", appId); return this; }
        public Builder setMapId(String mapId) { query.appendQueryParameter("map_id", mapId); return this; }
        public Builder setX(String x) { query.appendQueryParameter("x", x); return this; }
        public Builder setY(String y) { query.appendQueryParameter("y", y); return this; }
        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public GetFriendsRequest build() {
            String q = query.build().getEncodedQuery();
            return new GetFriendsRequest(userPath() + "/friends" + (q == null ? "" : "?" + q), listener, errorListener);
        }
    }
}
