/*
 * Rationale dialog's retry button: it closes the dialog and asks again for fine location
 * permission, with the result reported to the splash fragment's permissionCallback held by the
 * LocationCheckRunnable.
 */
package app.browser;

import android.Manifest;
import android.content.DialogInterface;

import app.util.PermissionUtils;

class PermissionRetryListener implements DialogInterface.OnClickListener {
    private final LocationCheckRunnable r;

    PermissionRetryListener(LocationCheckRunnable r) {
        super();
        this.r = r;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PermissionUtils.requestPermission(
                r.activity, Manifest.permission.ACCESS_FINE_LOCATION, r.splashFragment.permissionCallback);
    }
}
