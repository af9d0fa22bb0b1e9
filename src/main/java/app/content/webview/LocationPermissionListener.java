package app.content.webview;

import android.content.DialogInterface;

import d.b.c.i_2;
import h.r.b.o;

import app.util.PermissionListener;
import app.util.PermissionUtils;

/**
 * Dialog button handler that dismisses the dialog and then requests fine location permission,
 * reporting back through the stored callback.
 */
public final class LocationPermissionListener implements DialogInterface.OnClickListener {

    public final i_2 activity;

    public final PermissionListener.PermissionCallback permissionCallback;

    public LocationPermissionListener(i_2 hostActivity, PermissionListener.PermissionCallback permissionCallback) {
        activity = hostActivity;
        this.permissionCallback = permissionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final i_2 hostActivity = activity;
        final PermissionListener.PermissionCallback locationCallback = permissionCallback;
        o.e(locationCallback, "$permissionCallback");
        dialogInterface.dismiss();
        PermissionUtils.requestPermission(hostActivity, "android.permission.ACCESS_FINE_LOCATION", locationCallback);
    }
}
