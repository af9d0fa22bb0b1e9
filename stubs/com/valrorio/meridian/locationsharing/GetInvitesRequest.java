// Stand-in for the map SDK's get-invites request (not served): GET {base}/api/sharing/users/{key}/invites,
// the user's open invites as {"results": [...]}.
package com.valrorio.meridian.locationsharing;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetInvitesRequest extends SharingRequest<List<Invite>> {

    private GetInvitesRequest(Listener<List<Invite>> listener, ErrorListener errorListener) {
        super(GET, userPath() + "/invites", null, null, listener, errorListener);
    }

    @Override
    protected List<Invite> parse(byte[] data) throws Exception {
        JSONArray results = results(data);
        List<Invite> invites = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) invites.add(Invite.fromJSON(results.getJSONObject(i)));
        return invites;
    }

    public static class Builder {
        private Listener<List<Invite>> listener;
        private ErrorListener errorListener;

        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public GetInvitesRequest build() {
            return new GetInvitesRequest(listener, errorListener);
        }
    }
}
