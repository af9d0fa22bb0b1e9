// Stand-in for the map SDK's get-user request (not served): GET {base}/api/sharing/users/{key}, the current
// user as the server holds it.
package com.valrorio.meridian.locationsharing;

public class GetUserRequest extends SharingRequest<User> {

    private GetUserRequest(Listener<User> listener, ErrorListener errorListener) {
        super(GET, userPath(), null, null, listener, errorListener);
    }

    @Override
    protected User parse(byte[] data) throws Exception {
        return User.fromJSON(json(data));
    }

    public static class Builder {
        private Listener<User> listener;
        private ErrorListener errorListener;

        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public GetUserRequest build() {
            return new GetUserRequest(listener, errorListener);
        }
    }
}
