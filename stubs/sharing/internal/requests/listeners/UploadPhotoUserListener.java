// Stand-in for the map SDK's listener of the user fetched again after a photo change (not served).
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.UploadPhotoListener;

public class UploadPhotoUserListener extends CurrentUserListener {

    public UploadPhotoUserListener(UploadPhotoListener owner) {
        super(owner.callback);
    }
}
