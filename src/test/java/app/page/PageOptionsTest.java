/*
 * Checks PageOptions, which turns a response's page headers into a module, a page id, a title and
 * flags, using plain JUnit with OkHttp's header and response builders. fromHeaders reads a header
 * multimap directly, while saveResponse keeps a response's options under a URL that forUrl later
 * returns.
 */
package app.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class PageOptionsTest {

    @Test
    public void optionsComeFromPageHeadersOnly() {
        PageOptions options = PageOptions.fromHeaders(Headers.of("X-Kurogo-Page-Module", "news",
                "X-Kurogo-Page-Id", "p1", "X-Kurogo-Page-PullToRefresh", "1", "ETag", "x").toMultimap());
        assertEquals("news", options.module);
        assertEquals("p1", options.pageId);
        assertTrue(options.pullToRefresh);
        // A flag header that is absent leaves its flag false, while the PullToRefresh value "1"
        // counts as true.
        assertFalse(options.notifyOnUpdate);
        assertNull(options.title);
        // A StateHash header plus an unrelated header is not enough to build options, so null
        // comes back.
        assertNull(PageOptions.fromHeaders(Headers.of("ETag", "x", "X-Kurogo-Page-StateHash", "s").toMultimap()));
    }

    @Test
    public void savedResponsesGiveTheOptionsOfTheirPage() {
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/site/a").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .headers(Headers.of("X-Kurogo-Page-Title", "News", "X-Kurogo-Page-NotifyOnUpdate", "true")).build();
        PageOptions.saveResponse(response, "http://127.0.0.1/site/a");
        assertEquals("News", PageOptions.forUrl("http://127.0.0.1/site/a").title);
        assertTrue(PageOptions.forUrl("http://127.0.0.1/site/a").notifyOnUpdate);
        // A URL that was never saved gets null, even though it is on the same site.
        assertNull(PageOptions.forUrl("http://127.0.0.1/site/b"));
    }
}
