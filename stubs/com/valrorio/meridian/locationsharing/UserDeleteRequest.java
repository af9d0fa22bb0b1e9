// Stand-in for the map SDK's location-sharing requests that delete something of the current user (not served):
// DELETE {base}/api/sharing/users/{key}{suffix}, answered {"success": true|false}.
package com.valrorio.meridian.locationsharing;

abstract class UserDeleteRequest extends SharingRequest<Boolean> {

    UserDeleteRequest(String suffix, Listener<Boolean> listener, ErrorListener errorListener) {
        super(DELETE, userPath() + suffix, null, null, listener, errorListener);
    }

    @Override
    protected Boolean parse(byte[] data) throws Exception {
        return success(data);
    }

    abstract static class Builder<B extends Builder<B>> {
        Listener<Boolean> listener;
        ErrorListener errorListener;

        @SuppressWarnings("unchecked")
        public B setListener(Listener listener) { this.listener = listener; return (B) this; }
        @SuppressWarnings("unchecked")
        public B setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return (B) this; }
    }
}
