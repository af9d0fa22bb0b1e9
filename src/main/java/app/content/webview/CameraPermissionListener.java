package app.content.webview;

import android.content.DialogInterface;

import d.b.c.i_2;
import h.r.b.o;

import app.util.PermissionListener;
import app.util.PermissionUtils;

/**
 * Dialog button handler that dismisses the dialog and then requests the camera permission,
 * reporting back through the stored callback.
 */
public final class CameraPermissionListener implements DialogInterface.OnClickListener {

    public final i_2 activity;

    public final PermissionListener.PermissionCallback cameraCallback;

    public CameraPermissionListener(i_2 hostActivity, PermissionListener.PermissionCallback permissionCallback) {
        activity = hostActivity;
        cameraCallback = permissionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final i_2 hostActivity = activity;
        final PermissionListener.PermissionCallback permissionCallback = cameraCallback;
        o.e(hostActivity, "$activity");
        o.e(permissionCallback, "$cameraCallback");
        dialogInterface.dismiss();
        PermissionUtils.requestPermission(hostActivity, "android.permission.CAMERA", permissionCallback);
    }
}
