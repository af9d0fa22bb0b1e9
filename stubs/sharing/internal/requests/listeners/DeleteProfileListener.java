// Stand-in for the map SDK's delete-profile listener (not served): once the server has deleted the profile,
// the current and the stored user are cleared and the callback succeeds.
package sharing.internal.requests.listeners;

import android.content.Context;

import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.requests.MeridianRequest;

public class DeleteProfileListener implements MeridianRequest.Listener {

    public final LocationSharing locationSharing;
    public final Context context;
    public final LocationSharing.Callback callback;

    public DeleteProfileListener(LocationSharing locationSharing, Context context, LocationSharing.Callback callback) {
        this.locationSharing = locationSharing;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseObject) {
        locationSharing.clearStoredUser(context);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
