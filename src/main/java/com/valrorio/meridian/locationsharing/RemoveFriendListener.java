/*
 * Maps the Boolean result of a remove-friend request onto the callback: true logs "friend_removed"
 * and calls onSuccess with null, false calls onError without logging.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;

public class RemoveFriendListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public RemoveFriendListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseObject) {

        // A null response makes the unboxing in the checks below throw NullPointerException.
        Boolean success = (Boolean) responseObject;
        if (success) {
            MeridianAnalytics.logLocationSharingEvent("friend_removed", "Friend Removed");
        }
        if (callback != null) {
            if (success) {
                callback.onSuccess(null);
            } else {
                callback.onError(null);
            }
        }
    }
}
