/*
 * Handles a dialog button click by dismissing the dialog and answering the WebView geolocation
 * request for the stored origin through its callback. It answers only while the activity is not
 * finishing.
 */
package app.content.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

public final class GeolocationAllowListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    public final GeolocationPermissions.Callback callback;

    public final String origin;

    public GeolocationAllowListener(AppCompatActivity hostActivity, GeolocationPermissions.Callback callback, String str) {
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
        // A finishing activity gets no answer from this click, and the callback is never invoked.
        if (!activity.isFinishing()) {
            // A null callback throws here, whereas the deny listener skips it. The call passes
            // false for both the allow and the retain arguments.
            Intrinsics.checkNotNull(callback);
            callback.invoke(str, false, false);
        }
    }
}
