package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Hands URLs to other apps: the browser (or the app that handles the scheme), a native app by
 * package, the dialer.
 */
public class IntentUtils {
    public static final String TAG = IntentUtils.class.getSimpleName();

    public static void openInBrowser(Activity activity, String url) {
        if (activity != null) {
            IntentLauncher.openUrl(activity, url);
        }
    }

    /** Starts the app with this package name; false when it is not installed. */
    public static boolean openApp(Activity activity, String appReference) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appReference);
        if (intent == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    public static void dial(Activity activity, String number) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number != null ? number.replaceFirst("^/", "") : ""))));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no dialer");
        }
    }
}
