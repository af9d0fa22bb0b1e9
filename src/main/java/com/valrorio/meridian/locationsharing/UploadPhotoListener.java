/*
 * After a photo upload succeeds, sends a follow-up GetUserRequest and hands this listener, with
 * its callback, to the UploadPhotoUserListener and UploadPhotoUserErrorListener that handle that
 * request.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

import sharing.internal.requests.listeners.UploadPhotoUserErrorListener;
import sharing.internal.requests.listeners.UploadPhotoUserListener;

public class UploadPhotoListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public UploadPhotoListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseObject) {
        String photoUrl = (String) responseObject;
        // onResponse never calls the callback itself; it reaches the caller only through the
        // listeners given this object.
        new GetUserRequest.Builder()
            .setListener(new UploadPhotoUserListener(this))
            .setErrorListener(new UploadPhotoUserErrorListener(this))
            .build()
            .sendRequest();
    }


}
