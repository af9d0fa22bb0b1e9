/*
 * Reports a failed photo upload by wrapping the throwable in a LocationSharingException, with null
 * code and message, and handing it to the callback when one is set.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

public class UploadPhotoErrorListener implements MeridianRequest.ErrorListener {

    public final LocationSharing.Callback callback;

    public UploadPhotoErrorListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null) {
            callback.onError(new LocationSharingException(throwable));
        }
    }
}
