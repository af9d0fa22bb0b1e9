// Stand-in for the map SDK's listener of the user fetched again after a photo change (not served): the
// fetched user, with its new photo URL, becomes the current user and completes the callback.
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.RemovePhotoListener;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.requests.MeridianRequest;

public class RemovePhotoUserListener implements MeridianRequest.Listener<User> {

    public final RemovePhotoListener owner;

    public RemovePhotoUserListener(RemovePhotoListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(User user) {
        LocationSharing.shared().setCurrentUser(user);
        if (owner.callback != null) {
            owner.callback.onSuccess(user);
        }
    }
}
