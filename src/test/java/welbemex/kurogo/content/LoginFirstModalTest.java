package welbemex.kurogo.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welbemex.kurogo.content.modal.ContentDialogFragment;

/** Login first: a hello that requires login opens the login page in the modal before the tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginFirstModalTest extends ContentServer {
    @BeforeClass
    public static void requireLogin() {
        server.setLoginRequired("campus", true);
    }

    @Test
    public void helloRequiringLoginShowsTheLoginPageInTheModal() throws Exception {
        KurogoContentActivity activity = ContentScreen.open();
        String login = server.siteUrl("campus") + "/login/";

        // The cast yields null while no fragment has that tag, so await keeps polling.
        ContentDialogFragment modal = ContentScreen.await("the modal", () ->
                (ContentDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("content_dialog"));
        WebView page = ContentScreen.await("the login page in the modal", () -> {
            Dialog dialog = modal.getDialog();
            // The dialog stays null until the fragment builds it, and the search walks the dialog
            // window's views rather than the activity's.
            WebView webView = dialog == null ? null : ContentScreen.find(dialog.getWindow().getDecorView(), WebView.class);
            return webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null
                    && shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.startsWith(login) ? webView : null;
        });
        assertNotNull(page);
        assertTrue(modal.getDialog().isShowing());
    }
}
