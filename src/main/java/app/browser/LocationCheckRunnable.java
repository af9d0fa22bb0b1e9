/*
 * Checks location prerequisites before the splash continues. When location services are off, a
 * continue dialog records the refusal and starts the site load without location; when services are
 * on but permission is missing and wasn't refused before, it shows a rationale dialog or requests
 * the permission directly. With services on and permission granted or already refused, it does
 * nothing. activity and splashFragment are package-visible so PermissionRetryListener and
 * PermissionRefuseListener can read them.
 */
package app.browser;

import android.Manifest;
import android.content.DialogInterface;
import android.util.Log;

import app.util.DialogUtils;
import app.util.PermissionUtils;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

class LocationCheckRunnable implements Runnable {
    final ModuleActivity activity;
    final SplashFragment splashFragment;

    LocationCheckRunnable(SplashFragment splashFragment, ModuleActivity activity) {
        this.splashFragment = splashFragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!PermissionUtils.isLocationEnabled(activity)) {
            // location service disabled
            DialogUtils.showContinueDialog(activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Log.w(SplashFragment.TAG, "continue without location services/permission");
                    AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);
                    // The load starts on the application's current activity, not on the one this
                    // runnable was built with.
                    SplashFragment.startSiteLoad((ModuleActivity) KurogoApplication.instance.currentActivity);
                }
            });
        } else if (!PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !AppConfig.getGlobalPrefBoolean("locationPermissionsRefused", false)) {
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                DialogUtils.showRationaleDialog(activity, new PermissionRetryListener(this), new PermissionRefuseListener(this));
            } else {
                PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                        splashFragment.permissionCallback);
            }
        }
    }
}
