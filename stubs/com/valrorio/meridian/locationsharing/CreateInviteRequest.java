// Stand-in for the map SDK's create-invite request (not served): POST {base}/api/sharing/users/{key}/invites
// {app_id}; the server answers the new invite.
package com.valrorio.meridian.locationsharing;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateInviteRequest extends SharingRequest<Invite> {

    private CreateInviteRequest(JSONObject body, Listener<Invite> listener, ErrorListener errorListener) {
        super(POST, userPath() + "/invites", body, null, listener, errorListener);
    }

    @Override
    protected Invite parse(byte[] data) throws Exception {
        return Invite.fromJSON(json(data));
    }

    public static class Builder {
        private Listener<Invite> listener;
        private ErrorListener errorListener;

        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public CreateInviteRequest build() {
            JSONObject body = new JSONObject();
            try {
                body.put("app_id", LocationSharing.shared().getAppKey().getId());
            } catch (JSONException ignored) {
            }
            return new CreateInviteRequest(body, listener, errorListener);
        }
    }
}
