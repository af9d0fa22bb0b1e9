// Stand-in for the map SDK's revoke-invites request (not served): DELETE {base}/api/sharing/users/{key}/invites.
package com.valrorio.meridian.locationsharing;

public class RevokeAllInvitesRequest extends SharingRequest<Boolean> {

    private RevokeAllInvitesRequest(Listener<Boolean> listener, ErrorListener errorListener) {
        super(DELETE, userPath() + "/invites", null, null, listener, errorListener);
    }

    @Override
    protected Boolean parse(byte[] data) throws Exception {
        return success(data);
    }

    public static class Builder {
        private Listener<Boolean> listener;
        private ErrorListener errorListener;

        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public RevokeAllInvitesRequest build() {
            return new RevokeAllInvitesRequest(listener, errorListener);
        }
    }
}
