/*
 * Shows an error screen from intent extras: an optional title, an optional plain message, and
 * optional HTML in a WebView. The WebView's client swallows every link tap, acting only on the
 * reset link, and its chrome client copies the page title into the action bar. Menu taps and
 * searches go to the parent first and then close this screen.
 */
package welbemex.kurogo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welbemex.imodo.R;

import app.activityresult.UrlPickerActivity;
import app.launch.UrlNavigator;
import app.location4.AppConfig2;
import app.renvitro.MutableRenviTro;

public class ErrorActivity extends UrlPickerActivity {

    public static final int defaultResultCode = Activity.RESULT_CANCELED;

    /**
     * The parent handles the tap first, then the error screen is finished, so it is dismissed
     * after any menu action.
     */
    @Override
    public void menuClick(View view) {
        super.menuClick(view);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views below are looked up straight after this call, so the layout holding these ids
        // must be in place once the parent's onCreate returns.
        super.onCreate(savedInstanceState);
        // Set title and description

        Bundle intentExtras = getIntent().getExtras();
        TextView titleText = (TextView)findViewById(R.id.errorActivityTitleText);
        Intent intent = getIntent();
        // Without an error_title extra the title view keeps whatever text it already has.
        if (intentExtras.containsKey("error_title")) {
            titleText.setText(intentExtras.getString("error_title"));
        }
        TextView descriptionText = (TextView)findViewById(R.id.errorActivityDescriptionText);
        // With no error_message the message view is removed from the layout (GONE) rather than
        // left as an empty gap.
        if (intentExtras.containsKey("error_message")) {
            descriptionText.setText(intentExtras.getString("error_message"));
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        // A null value means no HTML extra was sent, and the WebView keeps its layout visibility.
        String html = intent.getStringExtra("error_html");
        if (html != null) {
            WebView descriptionWebView = (WebView)findViewById(R.id.errorActivityDescriptionWebView);
            descriptionWebView.setWebViewClient(new UrlInterceptClient());
            descriptionWebView.setWebChromeClient(new TitleChromeClient());
            descriptionWebView.setVisibility(View.VISIBLE);
            // The HTML is loaded as data with no base URL, so every link inside it goes through
            // UrlInterceptClient.
            descriptionWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /** The title and message sit on the drawer layout, which the theme paints the menu's background: they take the menu's text colour. */
    @Override
    public void onSiteThemeUpdated() {
        super.onSiteThemeUpdated();
        int textColor = AppConfig2.getSiteTheme().navmenuTextColor;
        ((TextView) findViewById(R.id.errorActivityTitleText)).setTextColor(textColor);
        ((TextView) findViewById(R.id.errorActivityDescriptionText)).setTextColor(textColor);
    }

    /**
     * As with menuClick, the parent runs the search and this screen then closes.
     */
    @Override
    public void runSearch(MutableRenviTro url) {
        super.runSearch(url);
        finish();
    }

    private class UrlInterceptClient extends WebViewClient {
        // Blocks all page navigation; only the kgonative://resetserver link is acted on.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Uri.parse gives a null scheme for a URL without one, so the null check stops such
            // links from reaching equals.
            if (scheme != null && scheme.equals("kgonative")) {
                String host = uri.getHost();
                if (host.equals("resetserver")) {
                    UrlNavigator.resetServer(ErrorActivity.this);
                }
            }
            // Returning true tells the WebView the URL was handled, so it loads nothing, whether
            // or not the link matched.
            return true;
        }
    }

    private class TitleChromeClient extends WebChromeClient {
        // Capture the html title and use it as the page title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Null or empty titles are skipped, so the action bar keeps its current title.
            if (title != null && title.length() > 0) {
                getSupportActionBar().setTitle(title);
            }
        }
    }
}
