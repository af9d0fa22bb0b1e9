/*
 * Handles a revoke-all-invites response as a Boolean: true logs "invite_revoked" and calls the
 * callback's onSuccess with null.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;

public class RevokeAllInvitesListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public RevokeAllInvitesListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Object responseObject) {

        // A null response makes the unboxing below throw NullPointerException.
        Boolean success = (Boolean) responseObject;
        if (success) {
            MeridianAnalytics.logLocationSharingEvent("invite_revoked", "Invite Revoked");
        }
        // When the result is false, neither onSuccess nor onError is called.
        if (callback != null && success) {
            callback.onSuccess(null);
        }
    }

}
