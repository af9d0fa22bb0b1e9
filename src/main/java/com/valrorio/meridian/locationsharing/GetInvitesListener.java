/*
 * Passes the list of invites from a successful get-invites response to the callback when one is
 * set; no analytics event is logged.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

import java.util.List;

public class GetInvitesListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public GetInvitesListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Object responseObject) {

        // Unchecked cast: a wrong element type fails only where the caller reads it.
        List<Invite> invites = (List<Invite>) responseObject;
        if (callback != null) {
            callback.onSuccess(invites);
        }
    }
}
