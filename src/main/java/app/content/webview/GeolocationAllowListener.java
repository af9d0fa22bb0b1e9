package app.content.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import d.b.c.i_2;
import h.r.b.o;

/**
 * Dialog button handler that dismisses the dialog and, unless the activity is finishing, answers
 * the stored geolocation callback for the stored origin.
 */
public final class GeolocationAllowListener implements DialogInterface.OnClickListener {

    public final i_2 activity;

    public final GeolocationPermissions.Callback callback;

    public final String origin;

    public GeolocationAllowListener(i_2 hostActivity, GeolocationPermissions.Callback callback, String str) {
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
        // A finishing activity is sent no answer.
        if (!activity.isFinishing()) {
            o.c(callback);
            callback.invoke(str, false, false);
        }
    }
}
