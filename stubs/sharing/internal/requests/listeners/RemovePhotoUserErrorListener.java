// Stand-in for the map SDK's error listener of the user fetched again after a photo change (not served):
// hands the wrapped error to the callback.
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.RemovePhotoListener;
import com.valrorio.meridian.requests.MeridianRequest;

public class RemovePhotoUserErrorListener implements MeridianRequest.ErrorListener {

    public final RemovePhotoListener owner;

    public RemovePhotoUserErrorListener(RemovePhotoListener owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Throwable throwable) {
        if (owner.callback != null) {
            owner.callback.onError(LocationSharing.wrapError(LocationSharing.shared(), throwable));
        }
    }
}
