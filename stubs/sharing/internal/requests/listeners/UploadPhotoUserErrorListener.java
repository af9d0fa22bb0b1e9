// Stand-in for the map SDK's error listener of the user fetched again after a photo change (not served).
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.UploadPhotoListener;

public class UploadPhotoUserErrorListener extends CurrentUserErrorListener {

    public UploadPhotoUserErrorListener(UploadPhotoListener owner) {
        super(owner.callback);
    }
}
