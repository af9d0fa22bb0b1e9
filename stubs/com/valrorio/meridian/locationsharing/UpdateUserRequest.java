// Stand-in for the map SDK's update-user request (not served): PUT {base}/api/sharing/users/{key} with the
// given user's name and (when set) password; the server answers the updated user.
package com.valrorio.meridian.locationsharing;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRequest extends SharingRequest<User> {

    private UpdateUserRequest(JSONObject body, Listener<User> listener, ErrorListener errorListener) {
        super(PUT, userPath(), body, null, listener, errorListener);
    }

    @Override
    protected User parse(byte[] data) throws Exception {
        return User.fromJSON(json(data));
    }

    public static class Builder {
        private User user;
        private Listener<User> listener;
        private ErrorListener errorListener;

        public Builder setUser(User user) { this.user = user; return this; }
        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public UpdateUserRequest build() {
            JSONObject body = new JSONObject();
            try {
                body.put("full_name", user.getFullName());
                if (!LocationSharingUtils.isNullOrEmpty(user.getPassword())) body.put("password", user.getPassword());
            } catch (JSONException ignored) {
            }
            return new UpdateUserRequest(body, listener, errorListener);
        }
    }
}
