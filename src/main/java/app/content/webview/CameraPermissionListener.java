/*
 * Handles a dialog button click by closing the dialog and then requesting the camera permission.
 * The outcome of the request goes to the stored callback.
 */
package app.content.webview;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

import app.util.PermissionListener;
import app.util.PermissionUtils;

public final class CameraPermissionListener implements DialogInterface.OnClickListener {

    public final AppCompatActivity activity;

    public final PermissionListener.PermissionCallback cameraCallback;

    public CameraPermissionListener(AppCompatActivity hostActivity, PermissionListener.PermissionCallback permissionCallback) {
        activity = hostActivity;
        cameraCallback = permissionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final AppCompatActivity hostActivity = activity;
        final PermissionListener.PermissionCallback permissionCallback = cameraCallback;
        // Both captured values must be non-null; otherwise Intrinsics throws before the dialog is
        // dismissed or anything is requested.
        Intrinsics.checkNotNullParameter(hostActivity, "$activity");
        Intrinsics.checkNotNullParameter(permissionCallback, "$cameraCallback");
        dialogInterface.dismiss();
        // The string is the platform's camera permission name, and the activity is passed as the
        // context the request is issued from.
        PermissionUtils.requestPermission(hostActivity, "android.permission.CAMERA", permissionCallback);
    }
}
