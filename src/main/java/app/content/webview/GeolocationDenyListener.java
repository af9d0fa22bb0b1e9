/*
 * Handles a dialog button click by dismissing the dialog and answering the WebView geolocation
 * request for the stored origin, with permission refused and not retained.
 */
package app.content.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import androidx.appcompat.app.AppCompatActivity;

public final class GeolocationDenyListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    public final GeolocationPermissions.Callback callback;

    public final String origin;

    public GeolocationDenyListener(AppCompatActivity hostActivity, GeolocationPermissions.Callback callback, String str) {
        activity = hostActivity;
        this.callback = callback;
        origin = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        GeolocationPermissions.Callback callback = this.callback;
        String str = origin;
        dialogInterface.dismiss();
        // The answer is skipped when the activity is finishing or no callback was supplied, so a
        // null callback never throws here.
        if (!activity.isFinishing() && callback != null) {
            callback.invoke(str, false, false);
        }
    }
}
