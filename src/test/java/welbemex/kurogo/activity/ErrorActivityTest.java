/*
 * Starts ErrorActivity from the intent a splash connection error leads to, then checks its views,
 * how its web view treats a tapped link, the title passed on by the chrome client and what back
 * does. All steps run on one activity in this order, so the page load is read from the web view's
 * shadow before any link or title event is sent.
 */
package welbemex.kurogo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welbemex.imodo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The full-screen error page the splash opens for a connection error: title and the error's HTML,
 * no navigation away from it but the "reset server" link, and back cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    @Test
    public void showsTheErrorAndOnlyItsResetServerLinkActs() {
        // The page holds one native link, but the test taps an ordinary web address so that only
        // the blocking of other links is checked.
        String html = "<html><head><title>Offline</title></head><body>The server can't be reached."
                + " <a href=\"kgonative://resetserver\">Choose another server</a></body></html>";
        // The intent SplashFragment builds for a ConnectionError (code 114).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
                .putExtra("LayoutResource", R.layout.activity_error)
                .putExtra("error_title", "Offline")
                .putExtra("error_html", html)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setup() takes the activity through create, start and resume, so the views exist and the
        // page is loaded before the checks.
        ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();

        assertEquals("Offline", ((TextView) activity.findViewById(R.id.errorActivityTitleText)).getText().toString());
        // With HTML given, the plain text view is hidden and the web view shows the error instead.
        assertEquals(View.GONE, activity.findViewById(R.id.errorActivityDescriptionText).getVisibility());
        WebView page = activity.findViewById(R.id.errorActivityDescriptionWebView);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The exact string passed in must arrive, so any change to the HTML before loading fails
        // here.
        assertEquals(html, shadowOf(page).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(page).getWebViewClient();
        // True means the client kept the URL, so the web view does not go to the site's home page.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://127.0.0.1:1/classic/home/"));
        assertNull(shadowOf(activity).getNextStartedActivity());   // the reset link: ModuleActivityStartTest

        // No page really renders here, so the test calls the chrome client's title callback by
        // hand; the action bar only gets its title through that path.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Offline");
        assertEquals("Offline", activity.getSupportActionBar().getTitle().toString());

        activity.onBackPressed();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
