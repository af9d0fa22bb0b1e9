/*
 * Passes the friends list from a successful get-friends response straight to the callback, if any,
 * without logging an event or notifying LocationSharing listeners.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

import java.util.List;

public class GetFriendsListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public GetFriendsListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Object responseObject) {

        // Unchecked cast: element types are not verified here.
        List<Friend> friendsList = (List<Friend>) responseObject;
        if (callback != null) {
            callback.onSuccess(friendsList);
        }
    }
}
