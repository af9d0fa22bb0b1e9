/*
 * Reacts to a successful remove-photo response by sending a follow-up GetUserRequest, handing this
 * listener, and so its callback, to the RemovePhotoUserListener and RemovePhotoUserErrorListener
 * that handle that request.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

import sharing.internal.requests.listeners.RemovePhotoUserErrorListener;
import sharing.internal.requests.listeners.RemovePhotoUserListener;

public class RemovePhotoListener implements MeridianRequest.Listener {

    public final LocationSharing.Callback callback;

    public RemovePhotoListener(LocationSharing.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object responseObject) {

        Boolean success = (Boolean) responseObject;
        // onResponse never calls the callback itself; it is reachable only through the listeners
        // given this object.
        new GetUserRequest.Builder()
            .setListener(new RemovePhotoUserListener(this))
            .setErrorListener(new RemovePhotoUserErrorListener(this))
            .build()
            .sendRequest();
    }

}
