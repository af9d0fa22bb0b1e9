// Stand-in for the map SDK's create-user request (not served): POST {base}/api/sharing/users {full_name,
// password?}; the server answers the new user with its key (and a password of its own when none was given).
package com.valrorio.meridian.locationsharing;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRequest extends SharingRequest<User> {

    private CreateUserRequest(JSONObject body, Listener<User> listener, ErrorListener errorListener) {
        super(POST, "/users", body, null, listener, errorListener);
    }

    @Override
    protected User parse(byte[] data) throws Exception {
        return User.fromJSON(json(data));
    }

    public static class Builder {
        private final JSONObject body = new JSONObject();
        private Listener<User> listener;
        private ErrorListener errorListener;

        public Builder setFullName(String fullName) {
            return put("full_name", fullName);
        }

        public Builder setPassword(String password) {
            return put("password", password);
        }

        private Builder put(String key, String value) {
            try {
                body.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public CreateUserRequest build() {
            return new CreateUserRequest(body, listener, errorListener);
        }
    }
}
