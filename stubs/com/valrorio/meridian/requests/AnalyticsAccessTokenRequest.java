// Stand-in for the map SDK's analytics token request (not served): GET {base}/api/analytics/token?location_id=&org_id=.
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.internal.analytics.AnalyticsAccessToken;

import org.json.JSONObject;

public class AnalyticsAccessTokenRequest extends MeridianJSONRequest<AnalyticsAccessToken> {
    private final String locationId;
    private final String orgId;

    private AnalyticsAccessTokenRequest(String locationId, String orgId, Listener<AnalyticsAccessToken> listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.locationId = locationId;
        this.orgId = orgId;
    }

    @Override
    protected String getUrl() {
        Uri.Builder u = Meridian.getShared().getAPIBaseUri().buildUpon().appendEncodedPath("api/analytics/token");
        if (locationId != null) u.appendQueryParameter("location_id", locationId);
        if (orgId != null) u.appendQueryParameter("org_id", orgId);
        return u.build().toString();
    }

    @Override
    protected AnalyticsAccessToken parseJSON(JSONObject json) throws Exception {
        return new AnalyticsAccessToken(json.getString("access_token"));
    }

    public static class Builder {
        private String locationId;
        private String orgId;
        private Listener<AnalyticsAccessToken> listener;
        private ErrorListener errorListener;

        public Builder setLocationId(String locationId) { this.locationId = locationId; return this; }
        public Builder setOrgId(String orgId) { this.orgId = orgId; return this; }
        public Builder setListener(Listener<AnalyticsAccessToken> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public AnalyticsAccessTokenRequest build() {
            return new AnalyticsAccessTokenRequest(locationId, orgId, listener, errorListener);
        }
    }
}
