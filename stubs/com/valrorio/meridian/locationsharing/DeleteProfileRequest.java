// Stand-in for the map SDK's delete-profile request (not served): DELETE {base}/api/sharing/users/{key}.
package com.valrorio.meridian.locationsharing;

public class DeleteProfileRequest extends UserDeleteRequest {

    private DeleteProfileRequest(Listener<Boolean> listener, ErrorListener errorListener) {
        super("", listener, errorListener);
    }

    public static class Builder extends UserDeleteRequest.Builder<Builder> {
        public DeleteProfileRequest build() {
            return new DeleteProfileRequest(listener, errorListener);
        }
    }
}
