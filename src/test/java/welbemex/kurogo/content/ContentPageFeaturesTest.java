package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.welbemex.imodo.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.KurogoStubServer;

/** What a tab's page asks of the screen through its chrome client: fullscreen video. */
@RunWith(RobolectricTestRunner.class)
public class ContentPageFeaturesTest {
    /** Up before the Application starts: it asks for hello in its onCreate. */
    private static KurogoStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = KurogoStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void fullscreenVideoCoversTheScreenUntilHiddenOrBackPressed() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        WebChromeClient chrome = shadowOf(ContentScreen.page(activity)).getWebChromeClient();
        ViewGroup container = activity.findViewById(R.id.screen_view_model_custom_view);
        View video = new View(activity);
        boolean[] hidden = {false};

        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertSame(video, container.getChildAt(0));
        chrome.onHideCustomView();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertEquals(true, hidden[0]);

        chrome.onShowCustomView(new View(activity), () -> { });
        activity.onBackPressed();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        assertFalse(activity.isFinishing());
    }
}
