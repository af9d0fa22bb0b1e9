/*
 * On a successful update-user response, stores the returned User as the LocationSharing
 * singleton's current user and then passes it to the callback, if one is set.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

public class UpdateUserListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public UpdateUserListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onResponse(Object responseObject) {

        User user = (User) responseObject;
        LocationSharing.shared().setCurrentUser(user);
        if (callback != null) {
            callback.onSuccess(user);
        }

    }

}
