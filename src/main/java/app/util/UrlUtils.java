/*
 * Holds a fixed set of text MIME types and two URL string helpers: one joins host and port, the
 * other drops a query.
 */
package app.util;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class UrlUtils {
    public static final Set<String> TEXT_MIME_TYPES = new HashSet<String>();
    static {
        TEXT_MIME_TYPES.add("application/ecmascript");
        TEXT_MIME_TYPES.add("application/javascript");
        TEXT_MIME_TYPES.add("application/json");
        TEXT_MIME_TYPES.add("text/css");
        TEXT_MIME_TYPES.add("text/ecmascript");
        TEXT_MIME_TYPES.add("text/html");
        TEXT_MIME_TYPES.add("text/javascript");
        TEXT_MIME_TYPES.add("text/plain");
    }

    public static String getHostWithPort(Uri url)
    {
        // Appends the port when the URI specifies one.

        String host = url.getHost();
        int port = url.getPort();
        // getPort gives -1 when the URI has no port, so host example.com with port 8080 yields
        // "example.com:8080".
        if (port != -1) {
            host = host + ":" + port;
        }
        return host;
    }

    public static String stripQuery(String url)
    {
        if (url == null)
        return null;

        // Everything from the first '?' is cut, e.g. "a/b?x=1" becomes "a/b"; null stays null.
        int qi = url.indexOf('?');
        if (qi == -1)
        return url;

        return url.substring(0, qi);
    }
}
