// Stand-in for the map SDK's accept-invite request (not served): POST {base}/api/sharing/invites/{key}/accept
// as the current user; the server makes the two users friends and answers the inviting user as a friend.
package com.valrorio.meridian.locationsharing;

import android.net.Uri;

public class AcceptInviteRequest extends SharingRequest<Friend> {

    private AcceptInviteRequest(String key, Listener<Friend> listener, ErrorListener errorListener) {
        super(POST, "/invites/" + Uri.encode(key) + "/accept", null, null, listener, errorListener);
    }

    @Override
    protected Friend parse(byte[] data) throws Exception {
        return Friend.fromJSON(json(data));
    }

    public static class Builder {
        private String key;
        private Listener<Friend> listener;
        private ErrorListener errorListener;

        public Builder setKey(String key) { this.key = key; return this; }
        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public AcceptInviteRequest build() {
            return new AcceptInviteRequest(key, listener, errorListener);
        }
    }
}
