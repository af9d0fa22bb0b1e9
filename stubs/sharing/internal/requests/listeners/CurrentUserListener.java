// Stand-in for the map SDK's listener of the user fetched again after a photo change (not served): the
// fetched user, with its new photo URL, becomes the current user and completes the callback.
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.requests.MeridianRequest;

abstract class CurrentUserListener implements MeridianRequest.Listener<User> {
    private final LocationSharing.Callback callback;

    CurrentUserListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(User user) {
        LocationSharing.shared().setCurrentUser(user);
        if (callback != null) {
            callback.onSuccess(user);
        }
    }
}
