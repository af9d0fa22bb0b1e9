// Stand-in for the map SDK's analytics access token (not served): {"access_token": "..."} from the server.
package com.valrorio.meridian.internal.analytics;

public class AnalyticsAccessToken {
    private final String accessToken;

    public AnalyticsAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
