// Stand-in for the map SDK's delete-profile error listener (not served): hands the wrapped error to the callback.
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.requests.MeridianRequest;

public class DeleteProfileErrorListener implements MeridianRequest.ErrorListener {

    public final LocationSharing locationSharing;
    public final LocationSharing.Callback callback;

    public DeleteProfileErrorListener(LocationSharing locationSharing, LocationSharing.Callback callback) {
        this.locationSharing = locationSharing;
        this.callback = callback;
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null) {
            callback.onError(LocationSharing.wrapError(locationSharing, throwable));
        }
    }
}
