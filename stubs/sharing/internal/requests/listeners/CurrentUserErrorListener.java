// Stand-in for the map SDK's error listener of the user fetched again after a photo change (not served):
// hands the wrapped error to the callback.
package sharing.internal.requests.listeners;

import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.requests.MeridianRequest;

abstract class CurrentUserErrorListener implements MeridianRequest.ErrorListener {
    private final LocationSharing.Callback callback;

    CurrentUserErrorListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null) {
            callback.onError(LocationSharing.wrapError(LocationSharing.shared(), throwable));
        }
    }
}
