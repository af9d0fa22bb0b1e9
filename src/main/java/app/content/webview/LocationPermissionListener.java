/*
 * Handles a dialog button click by closing the dialog and then requesting the fine location
 * permission. The stored callback receives the outcome.
 */
package app.content.webview;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

import app.util.PermissionListener;
import app.util.PermissionUtils;

public final class LocationPermissionListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    public final PermissionListener.PermissionCallback permissionCallback;

    public LocationPermissionListener(AppCompatActivity hostActivity, PermissionListener.PermissionCallback permissionCallback) {
        activity = hostActivity;
        this.permissionCallback = permissionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final AppCompatActivity hostActivity = activity;
        final PermissionListener.PermissionCallback locationCallback = permissionCallback;
        // Only the callback is checked for null; the activity is passed to PermissionUtils
        // unchecked.
        Intrinsics.checkNotNullParameter(locationCallback, "$permissionCallback");
        dialogInterface.dismiss();
        // Fine location is requested, and on Android that grant also covers coarse location.
        PermissionUtils.requestPermission(hostActivity, "android.permission.ACCESS_FINE_LOCATION", locationCallback);
    }
}
