package app.page;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

import static app.api.LegacyHeadersKt.handleLegacyHttpResponseHeaders;

/**
 * The options a Kurogo page sends in its X-Kurogo-Page-* response headers: title, pull to refresh,
 * navigation group, module, command, page id and whether an update only notifies. The options of
 * each page seen are kept by URL.
 */
public class PageOptions implements Serializable {
    private static final String PREFIX = "x-kurogo-page-";
    private static final Map<String, PageOptions> savedOptions = new ConcurrentHashMap<>();

    public String title;
    public boolean pullToRefresh;
    public String groupId;
    public String module;
    public String command;
    public String pageId;
    public boolean notifyOnUpdate;

    /**
     * Null when the headers carry none of the page options.
     */
    public static PageOptions fromHeaders(Map<String, List<String>> headers) {
        if (headers == null) {
            return null;
        }
        PageOptions options = new PageOptions();
        options.title = header(headers, "title");
        options.groupId = header(headers, "groupid");
        options.module = header(headers, "module");
        options.command = header(headers, "command");
        options.pageId = header(headers, "id");
        String pullToRefresh = header(headers, "pulltorefresh");
        String notifyOnUpdate = header(headers, "notifyonupdate");
        options.pullToRefresh = isTrue(pullToRefresh);
        options.notifyOnUpdate = isTrue(notifyOnUpdate);
        if (options.title == null && options.groupId == null && options.module == null && options.command == null
                && options.pageId == null && pullToRefresh == null && notifyOnUpdate == null) {
            return null;
        }
        return options;
    }

    /**
     * The options last saved for the page at url, or null.
     */
    public static PageOptions forUrl(String url) {
        return url == null ? null : savedOptions.get(url);
    }

    /**
     * Keeps the options of response's headers as those of the page at url.
     */
    public static void saveResponse(Response response, String url) {
        PageOptions options = fromHeaders(response.headers().toMultimap());
        if (options != null && url != null) {
            savedOptions.put(url, options);
        }
    }

    /**
     * Passes the state hashes that a page's headers carry on to AppConfig2.
     */
    public static void updateFromHeaders(Map<String, List<String>> headers) {
        handleLegacyHttpResponseHeaders(headers);
    }

    private static String header(Map<String, List<String>> headers, String option) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().toLowerCase(Locale.US).equals(PREFIX + option)
                    && entry.getValue() != null && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }

    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
