/*
 * Error callback that discards every failure; the upload service uses it for map info lookups.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

public class IgnoreErrorListener implements MeridianRequest.ErrorListener {
    @Override
    public void onError(Throwable error) {
        // NO-OP
    }
}
