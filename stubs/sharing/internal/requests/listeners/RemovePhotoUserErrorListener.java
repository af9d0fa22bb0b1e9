// Stand-in for the map SDK's error listener of the user fetched again after a photo change (not served).
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.RemovePhotoListener;

public class RemovePhotoUserErrorListener extends CurrentUserErrorListener {

    public RemovePhotoUserErrorListener(RemovePhotoListener owner) {
        super(owner.callback);
    }
}
