// Stand-in for the map SDK's remove-photo request (not served): DELETE {base}/api/sharing/users/{key}/image.
package com.valrorio.meridian.locationsharing;

public class RemovePhotoRequest extends SharingRequest<Boolean> {

    private RemovePhotoRequest(Listener<Boolean> listener, ErrorListener errorListener) {
        super(DELETE, userPath() + "/image", null, null, listener, errorListener);
    }

    @Override
    protected Boolean parse(byte[] data) throws Exception {
        return success(data);
    }

    public static class Builder {
        private Listener<Boolean> listener;
        private ErrorListener errorListener;

        public Builder setListener(Listener listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public RemovePhotoRequest build() {
            return new RemovePhotoRequest(listener, errorListener);
        }
    }
}
