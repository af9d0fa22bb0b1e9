// Stand-in for the map SDK's sharing-state request (not served): PUT {base}/api/sharing/users/{key}/location
// {"sharing": bool} as the given user; sharing false tells the server that the user stopped sharing.
package com.valrorio.meridian.locationsharing;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLocationRequest extends SharingRequest<Boolean> {

    private UploadLocationRequest(User user, JSONObject body, Listener<Boolean> listener, ErrorListener errorListener) {
        super(PUT, "/users/" + user.getKey() + "/location", body, user, listener, errorListener);
    }

    @Override
    protected Boolean parse(byte[] data) throws Exception {
        return success(data);
    }

    public static class Builder {
        private User user;
        private boolean sharing;
        private Listener<Boolean> listener;
        private ErrorListener errorListener;

        public Builder setUser(User user) { this.user = user; return this; }
        public Builder setSharing(boolean sharing) { this.sharing = sharing; return this; }
        public Builder setListener(Listener<Boolean> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public UploadLocationRequest build() {
            JSONObject body = new JSONObject();
            try {
                body.put("sharing", sharing);
            } catch (JSONException ignored) {
            }
            return new UploadLocationRequest(user, body, listener, errorListener);
        }
    }
}
