// Stand-in for the map SDK's remove-friend request (not served): DELETE
// {base}/api/sharing/users/{key}/friends/{friend key}; the answer says whether they were friends.
package com.valrorio.meridian.locationsharing;

import android.net.Uri;

public class RemoveFriendRequest extends SharingRequest<Boolean> {

    private RemoveFriendRequest(String friendKey, Listener<Boolean> listener, ErrorListener errorListener) {
        super(DELETE, userPath() + "/friends/" + Uri.encode(friendKey), null, null, listener, errorListener);
    }

    @Override
    protected Boolean parse(byte[] data) throws Exception {
        return success(data);
    }

    public static class Builder {
        private String friendKey;
        private Listener<Boolean> listener;
        private ErrorListener errorListener;

        public Builder setFriendKey(String friendKey) { this.friendKey = friendKey; return this; }
        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public RemoveFriendRequest build() {
            return new RemoveFriendRequest(friendKey, listener, errorListener);
        }
    }
}
