package app.analytics;

import com.android.volley.VolleyError;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.requests.MeridianRequest;

/**
 * Drops the analytics access token on any error, and clears the events when the server answers
 * with 409, which indicates a session conflict.
 */
public class AnalyticsErrorListener implements MeridianRequest.ErrorListener {
    @Override
    public void onError(Throwable error) {
        // The token is dropped for every failure type, not only HTTP errors.
        MeridianAnalytics.setAccessToken(null);
        if (error instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) error;
            // Errors that are not Volley errors, or that have no network response, leave the
            // queued events in place.
            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 409) {
                MeridianAnalytics.clearEvents();
            }
        }
    }
}
