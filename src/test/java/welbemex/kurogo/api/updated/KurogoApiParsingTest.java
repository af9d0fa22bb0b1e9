/*
 * Each test fetches one JSON reply from the "campus" site of a KurogoStubServer through
 * CacheUtils.fetchFresh and hands its body text to a parser object. A server is started before
 * each test and stopped after it. The last test feeds the menus reply to the hello parser and
 * expects UnexpectedCommandException in return.
 */
package welbemex.kurogo.api.updated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.models.HelloApiResponse;
import app.api.models.MenusApiResponse;
import app.pagerefresh.CacheUtils;
import okhttp3.Response;
import stubs.server.KurogoStubServer;

/** The Kurogo server's replies, fetched with the app's client and read by the app's parsers. */
@RunWith(RobolectricTestRunner.class)
public class KurogoApiParsingTest {
    private KurogoStubServer server;
    private String site;

    @Before
    public void startServer() throws Exception {
        server = KurogoStubServer.start(0);
        site = server.siteUrl("campus");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * try-with-resources closes the Response once the body is read; a reply without a success
     * status fails before the body is read.
     */
    private String get(String path) throws Exception {
        try (Response response = CacheUtils.fetchFresh(RuntimeEnvironment.getApplication(), site + path)) {
            assertTrue(response.isSuccessful());
            return response.body().string();
        }
    }

    @Test
    public void helloReplyBecomesHelloApiResponse() throws Exception {
        HelloApiResponse hello = DoHelloRequestApiResponse.INSTANCE.invoke(get("/kurogo/hello.json"));
        // The hello reply is expected to carry this server's own site URL, port included, as its
        // base URL.
        assertEquals(site, hello.getBaseUrl());
        assertNotNull(hello.getHomeUrl());
        assertFalse(hello.getTabInfo().getTabInfoItems().isEmpty());
        // Endpoints are expected as absolute URLs under the site, not as bare paths.
        assertEquals(site + "/kurogo/menus.json", hello.getApiEndpoints().getMenus());
    }

    @Test
    public void menusReplyBecomesBothMenus() throws Exception {
        MenusApiResponse menus = MenusResponseMapper.INSTANCE.invoke(get("/kurogo/menus.json"));
        assertNotNull(menus.getNavigationMenuResponse());
        assertNotNull(menus.getUserMenuResponse());
        assertFalse(menus.getUserMenuResponse().getMenuSections().isEmpty());
    }

    @Test
    public void replyOfAnotherCommandIsRefused() throws Exception {
        try {
            DoHelloRequestApiResponse.INSTANCE.invoke(get("/kurogo/menus.json"));
            // Reached only if the parse succeeds; any exception other than
            // UnexpectedCommandException propagates and fails the test.
            fail();
        } catch (UnexpectedCommandException expected) {
        }
    }
}
