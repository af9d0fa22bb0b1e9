// Stand-in for the map SDK's revoke-invites request (not served): DELETE {base}/api/sharing/users/{key}/invites.
package com.valrorio.meridian.locationsharing;

public class RevokeAllInvitesRequest extends UserDeleteRequest {

    private RevokeAllInvitesRequest(Listener<Boolean> listener, ErrorListener errorListener) {
        super("/invites", listener, errorListener);
    }

    public static class Builder extends UserDeleteRequest.Builder<Builder> {
        public RevokeAllInvitesRequest build() {
            return new RevokeAllInvitesRequest(listener, errorListener);
        }
    }
}
