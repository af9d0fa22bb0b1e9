// Stand-in for the map SDK's error listener of the user fetched again after a photo change (not served):
// hands the wrapped error to the callback.
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.UploadPhotoListener;
import com.valrorio.meridian.requests.MeridianRequest;

public class UploadPhotoUserErrorListener implements MeridianRequest.ErrorListener {

    public final UploadPhotoListener owner;

    public UploadPhotoUserErrorListener(UploadPhotoListener owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Throwable throwable) {
        if (owner.callback != null) {
            owner.callback.onError(LocationSharing.wrapError(LocationSharing.shared(), throwable));
        }
    }
}
