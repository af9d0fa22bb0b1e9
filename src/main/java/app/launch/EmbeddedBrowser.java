package app.launch;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a URL in a browser tab on top of the app (_renvitro_nativebrowser=external_embedded).
 */
public class EmbeddedBrowser {
    public final String url;

    public EmbeddedBrowser(Activity activity, String url) {
        this.url = url;
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }
}
