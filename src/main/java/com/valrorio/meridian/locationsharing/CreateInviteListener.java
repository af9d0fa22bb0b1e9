/*
 * Turns a successful create-invite response into an Invite, logs the "friend_invited" event and
 * hands the invite to the callback, if one was given.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;

public class CreateInviteListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public CreateInviteListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Object responseObject) {

        // The cast comes first, so a non-null response that is not an Invite throws
        // ClassCastException before anything is logged.
        Invite invite = (Invite) responseObject;
        MeridianAnalytics.logLocationSharingEvent("friend_invited", "Friend Invited");
        if (callback != null) {
            callback.onSuccess(invite);
        }
    }
}
