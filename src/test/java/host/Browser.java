package host;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** Test help: what the user does in the browser tab. */
public final class Browser {
    private Browser() {
    }

    /** Alice posts the site's login form (from the page at fromUrl, where not null); the server's redirect back to the app. */
    public static String signIn(String site, String fromUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(site + "/login/login").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        String form = "username=alice&password=wonderland&_kgologin_authority=demo"
                + (fromUrl == null ? "" : "&_kgologin_from_url=" + URLEncoder.encode(fromUrl, "UTF-8"));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** A GET of the main frame with a user's gesture, as a device's WebView hands it to its client. */
    public static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
