/*
 * Handles a successful create-user response: the returned User becomes the current user of the
 * LocationSharing singleton, the "account_created" event is logged, and the callback, if any,
 * receives the user.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;

public class CreateUserListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public CreateUserListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseObject) {

        User user = (User) responseObject;
        // shared() throws IllegalStateException if initWithAppKey was never called, so this must
        // run after initialization.
        LocationSharing.shared().setCurrentUser(user);
        MeridianAnalytics.logLocationSharingEvent("account_created", "Account Created");
        if (callback != null) {
            callback.onSuccess(user);
        }
    }
}
