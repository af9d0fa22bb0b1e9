/*
 * Checks that the app's HTTP client and the WebView's CookieManager read and write the same
 * cookies in both directions. It also checks that a cookie saved through the adapter keeps its
 * path and HttpOnly flag. The first test runs a local HTTP server that records each request's
 * Cookie header and answers with a session cookie. The second test calls the adapter's
 * saveFromResponse and loadCookiesByUrl directly, without a server.
 */
package welbemex.kurogo.cookies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pagerefresh.CacheUtils;
import okhttp3.Request;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

/** The HTTP client and the WebView share one cookie store. */
@RunWith(RobolectricTestRunner.class)
public class CookieManagerCookieJarAdapterTest {

    @Test
    public void cookieSetByServerReachesWebViewAndBack() throws Exception {
        // Holds one entry per request, in arrival order; getFirst gives null when a request has no
        // Cookie header.
        List<String> sentCookies = new java.util.ArrayList<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            sentCookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
            // The length 2 matches the two bytes of "hi" written on the next line.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("hi".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // The path /campus/home lies under the cookie's Path=/, so the cookie applies to this
            // URL.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/campus/home";
            // The response is closed at once, because only its Set-Cookie header matters here.
            CacheUtils.getClient().newCall(new Request.Builder().url(url).build()).execute().close();
            // The cookie the server set is in the WebView's store ...
            String webCookies = CookieManager.getInstance().getCookie(url);
            assertTrue(webCookies, webCookies.contains("session=abc"));

            // ... and a cookie the WebView set goes with the client's next request.
            CookieManager.getInstance().setCookie(url, "web=1");
            CacheUtils.getClient().newCall(new Request.Builder().url(url).build()).execute().close();
            // Index 1 is the second request, the one sent after the WebView set web=1.
            String sent = sentCookies.get(1);
            // The header is passed as the failure message, so a failing run shows what was
            // actually sent.
            assertTrue(sent, sent.contains("session=abc") && sent.contains("web=1"));
        } finally {
            // A delay of 0 closes the server at once, even after a failed assertion, so the port
            // is not left bound.
            server.stop(0);
        }
    }

    @Test
    public void storedCookieKeepsItsAttributes() {
        HttpUrl url = HttpUrl.get("http://127.0.0.1/campus/");
        // The explicit Path and HttpOnly are the attributes checked after the round trip through
        // the store.
        Cookie cookie = Cookie.parse(url, "token=t1; Path=/campus; HttpOnly");
        CookieManagerCookieJarAdapter.INSTANCE.saveFromResponse(url, Collections.singletonList(cookie));
        // loadCookiesByUrl takes a list of URLs and returns a map keyed by them, so get(url) must
        // find this same URL.
        List<Cookie> loaded = CookieManagerCookieJarAdapter.INSTANCE
                .loadCookiesByUrl(Collections.singletonList(url)).get(url).stream().collect(java.util.stream.Collectors.toList());
        assertEquals(1, loaded.size());
        assertEquals("/campus", loaded.get(0).path());
        assertTrue(loaded.get(0).httpOnly());
    }
}
