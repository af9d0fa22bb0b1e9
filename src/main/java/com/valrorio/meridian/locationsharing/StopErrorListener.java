/*
 * Error callback for the request that turns sharing off; it only logs the failure through the
 * service's logger.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

public class StopErrorListener implements MeridianRequest.ErrorListener {
    @Override
    public void onError(Throwable error) {
        UploadLocationService.LOGGER.e("Error stopping location sharing", error);
    }
}
