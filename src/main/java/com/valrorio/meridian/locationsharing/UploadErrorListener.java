/*
 * Error callback for the friends request sent while sharing; it logs the failure under the upload
 * message.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.requests.MeridianRequest;

public class UploadErrorListener implements MeridianRequest.ErrorListener {
    @Override
    public void onError(Throwable error) {
        UploadLocationService.LOGGER.e("Error uploading location", error);
    }
}
