/*
 * Decides, when run, whether a location permission request has to come before the splash fragment
 * opens its home screen. Geolocation is treated as required when the app preferences are missing
 * or AppRequiresGeolocation is true; otherwise the home screen opens at once. When it is required
 * and the permission is neither granted nor refused before, it asks for it, with a rationale
 * dialog first if the platform says one should be shown.
 */
package app.browser;

import android.Manifest;
import android.content.DialogInterface;
import android.util.Log;

import app.util.DialogUtils;
import app.util.PermissionUtils;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;

public class HelloLocationRunnable implements Runnable {
    private final ModuleActivity activity;
    private final SplashFragment fragment;

    public HelloLocationRunnable(SplashFragment splashFragment, ModuleActivity activity) {
        super();
        this.fragment = splashFragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        // With null preferences the first condition short-circuits to true, so missing preferences
        // count as requiring geolocation.
        if (AppConfig.getAppPreferences() == null || AppConfig.getAppPreferences().getBoolean("AppRequiresGeolocation", false)) {
            if (!PermissionUtils.hasPermission(
                    activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !AppConfig.getGlobalPrefBoolean("locationPermissionsRefused", false)) {
                Log.e(SplashFragment.TAG, "OKHello callback, location permission request");
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    DialogUtils.showRationaleDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                                    fragment.permissionCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The refusal is stored globally, so later runs skip the request, and
                            // the site loads with no location.
                            AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);
                            dialog.dismiss();
                            SplashFragment.startSiteLoad(activity);
                        }
                    });
                } else {
                    PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION,
                            fragment.permissionCallback);
                }
            } else if (!DialogUtils.dialogShown){
                fragment.openHomeScreen(activity);
            }
        } else {
            fragment.openHomeScreen(activity);
        }
    }
}
