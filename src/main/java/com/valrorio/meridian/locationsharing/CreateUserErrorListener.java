/*
 * Reports a failed create-user request: the throwable is wrapped, with null error code and
 * message, in a LocationSharingException and passed to the callback when one is set.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

public class CreateUserErrorListener implements MeridianRequest.ErrorListener {

    public final LocationSharing.Callback callback;

    public CreateUserErrorListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null) {
            callback.onError(new LocationSharingException(throwable));
        }
    }

}
