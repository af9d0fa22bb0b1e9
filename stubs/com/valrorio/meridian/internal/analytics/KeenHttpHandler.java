// Stand-in for the map SDK's analytics transport (not served): the Keen client's event batches go to the map
// server's analytics endpoint ({base}/api/analytics/{path after the Keen version}) with the access token; when the
// server refuses the token (401), a new one is asked for (AnalyticsTokenListener counts the retries).
package com.valrorio.meridian.internal.analytics;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.requests.AnalyticsAccessTokenRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.analytics.AnalyticsErrorListener;
import app.analytics.AnalyticsTokenListener;
import io.keen.client.java.http.HttpHandler;
import io.keen.client.java.http.Request;
import io.keen.client.java.http.Response;

public class KeenHttpHandler implements HttpHandler {
    public int retryCount = 0;

    @Override
    public Response execute(Request request) throws IOException {
        String path = request.url.getPath().replaceFirst("^/[^/]+/", "");
        URL url = new URL(Meridian.getShared().getAPIBaseUri().buildUpon().appendEncodedPath("api/analytics/" + path).build().toString());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(request.method);
        c.setRequestProperty("Content-Type", "application/json");
        String token = MeridianAnalytics.getAccessToken();
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (request.body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                request.body.writeTo(out);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                byte[] buf = new byte[4096];
                for (int n; (n = i.read(buf)) > 0; ) body.write(buf, 0, n);
            }
        }
        if (status == 401) {
            MeridianAnalytics.setAccessToken(null);
            new AnalyticsAccessTokenRequest.Builder().setLocationId(MeridianAnalytics.locationId).setOrgId(MeridianAnalytics.orgId)
                    .setListener(new AnalyticsTokenListener(this)).setErrorListener(new AnalyticsErrorListener()).build().sendRequest();
        }
        return new Response(status, body.toString("UTF-8"));
    }
}
