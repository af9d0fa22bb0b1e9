// Stand-in for the map SDK's listener of the user fetched again after a photo change (not served).
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.RemovePhotoListener;

public class RemovePhotoUserListener extends CurrentUserListener {

    public RemovePhotoUserListener(RemovePhotoListener owner) {
        super(owner.callback);
    }
}
