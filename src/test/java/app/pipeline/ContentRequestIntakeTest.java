/*
 * Builds a ContentRequestIntake over a composite handler that tries web pages first, then bridge
 * calls, then data URLs, and checks the result each kind of URL gets. RenviTroCreator is given
 * fixed app and site URLs, so every test resolves URLs the same way. The helper handle wraps a URL
 * in a GET ContentRequest and passes it through the intake, which links each request to the last
 * stacked one as its referrer. One interceptHelper is shared by the web and data handlers, so a
 * URL it has resolved marks a later request for that URL as a link click.
 */
package app.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.content.ContentRequest;
import app.content.JavaScriptPostInterceptHelper;
import app.content.urlscheme.DataUrlSchemeContentRequestHandler;
import app.content.urlscheme.WebContentHttpUrlSchemeContentRequestHandler;
import app.handler.CompositeContentRequestHandler;
import app.kgo.bridge.ConsoleKgoBridgeContentRequestHandler;
import app.kgo.bridge.NavigationKgoBridgeContentRequestHandler;
import app.kgo.bridge.PageReadyKgoBridgeContentRequestHandler;
import app.pagerefresh.HttpRequestParams;
import app.renvitro.RenviTroCreator;
import kotlin.Unit;

/**
 * The content pipeline's intake choosing a handler from a chain built like the app's own
 * (web pages, kgo bridge calls, data URLs).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRequestIntakeTest {
    private final JavaScriptPostInterceptHelper interceptHelper = new JavaScriptPostInterceptHelper();
    /**
     * Counts calls of the navigation handler's back callback, which returns Unit.INSTANCE because
     * it is a Kotlin function.
     */
    private int wentBack;
    private ContentRequestIntake intake;

    @Before
    public void setUp() {
        RenviTroCreator.init(() -> "http://example.com", () -> "http://example.com/site");
        // The bridge handlers sit in a composite of their own, which is the middle link of the
        // outer chain.
        CompositeContentRequestHandler bridge = new CompositeContentRequestHandler(Arrays.asList(
                new ConsoleKgoBridgeContentRequestHandler(),
                new NavigationKgoBridgeContentRequestHandler(() -> {
                    wentBack++;
                    return Unit.INSTANCE;
                }),
                new PageReadyKgoBridgeContentRequestHandler()));
        intake = new ContentRequestIntake(new CompositeContentRequestHandler(Arrays.asList(
                new WebContentHttpUrlSchemeContentRequestHandler(interceptHelper),
                bridge,
                new DataUrlSchemeContentRequestHandler(interceptHelper))));
    }

    private ContentRequestResult handle(String url) {
        // Each call builds a new request from the URL, with GET as the method.
        return intake.handleContentRequest(new ContentRequest(RenviTroCreator.create(url),
                new HttpRequestParams(url, "GET", null, false), true, false, null, null));
    }

    @Test
    public void bridgeCallsFinishAndOnlyNavigationBackGoesBack() {
        // A bridge call the chain handles ends with the shared Finished instance rather than being
        // added to the content stack.
        assertSame(ContentRequestResult.Finished.INSTANCE, handle("kgo://navigation/back"));
        assertEquals(1, wentBack);
        assertSame(ContentRequestResult.Finished.INSTANCE, handle("kgo://navigation/forward"));
        assertSame(ContentRequestResult.Finished.INSTANCE, handle("kgo://console/log?message=hi"));
        assertSame(ContentRequestResult.Finished.INSTANCE, handle("kgo://page/ready"));
        // The forward, console and page-ready calls finish without calling back, so the count
        // stays at 1.
        assertEquals(1, wentBack);
    }

    @Test
    public void requestsNoHandlerClaimsAreNotHandled() {
        // None of these is claimed: a page call no bridge handler takes, a mailto link, and a site
        // page carrying the native-plugin parameter.
        for (String url : Arrays.asList("kgo://page/statechange", "mailto:a@b.c",
                "http://example.com/site/a?_renvitro_nativeplugin=hid")) {
            ContentRequestResult result = handle(url);
            assertTrue(url, result instanceof ContentRequestResult.NotHandled);
            // These results carry no reason, only the NotHandled type.
            assertNull(((ContentRequestResult.NotHandled) result).getReason());
        }
    }

    @Test
    public void stackedPagesBecomeTheReferrerOfLaterRequests() {
        ContentRequestResult.AddToContentStack page =
                (ContentRequestResult.AddToContentStack) handle("http://example.com/site/a");
        // A page loaded without an intercepted URL is not a link click.
        assertFalse(page.isLinkClick());
        // a finished bridge call does not replace the referrer
        handle("kgo://page/ready");
        ContentRequestResult.AddToContentStack data =
                (ContentRequestResult.AddToContentStack) handle("data:text/html,hi");
        // The page-ready call in between finished rather than stacking, so the data request's
        // referrer is still the first page.
        assertSame(page.getContentRequest(), data.getContentRequest().getReferringContentRequest());
        ContentRequestResult notHandled = handle("kgo://page/statechange");
        // A NotHandled result still carries its request, and that request's referrer is the last
        // stacked one.
        assertSame(data.getContentRequest(),
                ((ContentRequestResult.NotHandled) notHandled).getContentRequest().getReferringContentRequest());
    }

    @Test
    public void externalPagesAreDismissedUnlessMarkedAndInterceptedUrlsAreLinkClicks() {
        // A host other than the app's is dismissed, unless the URL carries
        // _renvitro_externalbrowser, in which case it is stacked.
        assertSame(ContentRequestResult.Dismissed.INSTANCE, handle("https://elsewhere.org/x"));
        assertTrue(handle("https://elsewhere.org/x?_renvitro_externalbrowser=1")
                instanceof ContentRequestResult.AddToContentStack);

        // onResolvedUrl records b, so the request for b counts as a link click and the one for c
        // does not.
        interceptHelper.onResolvedUrl("http://example.com/site/b");
        assertTrue(((ContentRequestResult.AddToContentStack) handle("http://example.com/site/b")).isLinkClick());
        assertFalse(((ContentRequestResult.AddToContentStack) handle("http://example.com/site/c")).isLinkClick());
    }
}
