package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.KurogoStubServer;
import welbemex.kurogo.content.modal.ContentDialogFragment;

/** Login first: a hello that requires login opens the login page in the modal before the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginFirstModalTest {
    /** Up before the Application starts: it asks for hello in its onCreate. */
    private static KurogoStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = KurogoStubServer.start();
        server.setLoginRequired("campus", true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void helloRequiringLoginShowsTheLoginPageInTheModal() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        String login = server.siteUrl("campus") + "/login/";

        ContentDialogFragment modal = ContentScreen.await("the modal", () ->
                (ContentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("content_dialog"));
        WebView page = ContentScreen.await("the login page in the modal", () -> {
            Dialog dialog = modal.getDialog();
            WebView webView = dialog == null ? null : ContentScreen.find(dialog.getWindow().getDecorView(), WebView.class);
            return webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null
                    && shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.startsWith(login) ? webView : null;
        });
        assertNotNull(page);
        assertTrue(modal.getDialog().isShowing());
    }
}
