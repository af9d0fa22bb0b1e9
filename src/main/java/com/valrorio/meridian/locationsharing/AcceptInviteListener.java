/*
 * Turns a successful accept-invite response into a Friend, logs the "invite_accepted" analytics
 * event and then hands the friend to the callback, if one was given.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;

public class AcceptInviteListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public AcceptInviteListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Object responseObject) {

        Friend friend = (Friend) responseObject;
        MeridianAnalytics.logLocationSharingEvent("invite_accepted", "Invite Accepted");
        // A null callback is allowed; the event has already been logged either way.
        if (callback != null) {
            callback.onSuccess(friend);
        }
    }
}
