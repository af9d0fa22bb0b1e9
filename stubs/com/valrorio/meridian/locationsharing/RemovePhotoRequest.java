// Stand-in for the map SDK's remove-photo request (not served): DELETE {base}/api/sharing/users/{key}/image.
package com.valrorio.meridian.locationsharing;

public class RemovePhotoRequest extends UserDeleteRequest {

    private RemovePhotoRequest(Listener<Boolean> listener, ErrorListener errorListener) {
        super("/image", listener, errorListener);
    }

    public static class Builder extends UserDeleteRequest.Builder<Builder> {
        public RemovePhotoRequest build() {
            return new RemovePhotoRequest(listener, errorListener);
        }
    }
}
