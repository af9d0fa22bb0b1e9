// Stand-in for the map SDK's delete-profile request (not served): DELETE {base}/api/sharing/users/{key}.
package com.valrorio.meridian.locationsharing;

public class DeleteProfileRequest extends SharingRequest<Boolean> {

    private DeleteProfileRequest(Listener<Boolean> listener, ErrorListener errorListener) {
        super(DELETE, userPath(), null, null, listener, errorListener);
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

        public DeleteProfileRequest build() {
            return new DeleteProfileRequest(listener, errorListener);
        }
    }
}
