/*
 * Static helpers for runtime permissions and location availability. requestPermission either calls
 * back at once when the permission is already held, or records a PermissionListener in the shared
 * requests list and asks the system. The activity must forward its permission result to
 * onRequestPermissionsResult, which matches the listener by request code, reports grant or denial,
 * and drops it from the list.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * Holds pending requests only; an entry is added just before the system request and removed
     * once a result with its requestCode arrives.
     */
    public static ArrayList<PermissionListener> requests = new ArrayList<>();

    public static void requestPermission(Activity activity, String permission,
                                         PermissionListener.PermissionCallback callback) {

        // Bad input is only logged, so the callback is never invoked in this case.
        if (callback == null || TextUtils.isEmpty(permission)) {
            Log.e("PermissionUtils","permission request without correct parameters");
            return;
        }
        String permissions[] = {permission};
        boolean has_permissions = true;
        for (String each_permission: permissions) {
            has_permissions = has_permissions && hasPermission(activity, each_permission);
            if (!has_permissions) {
                break;
            }
        }
        if (has_permissions) {
            callback.onGranted();
        } else if (!hasPermission(activity,permission)) {
            PermissionListener pl = new PermissionListener(permissions, callback);
            requests.add(pl);
            ActivityCompat.requestPermissions(activity, permissions, pl.requestCode);
        }

    }

    public static boolean hasPermission(Context ctx, String permission) {
        boolean hasPermission = ContextCompat.checkSelfPermission(ctx,permission) == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled=false,network_enabled=false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {
            Log.w("PermissionUtils", "error checking location availability " + ex.getMessage());
            // Any provider lookup failure reports location as unavailable.
            return false;
        }

        // Either provider is enough, e.g. GPS off but network on gives true.
        return (gps_enabled || network_enabled);
    }

    public static void onRequestPermissionsResult (int requestCode, int [] grantResults) {
        PermissionListener pl = null;
        for (PermissionListener p: requests) {
            if (p.requestCode == requestCode) {
                pl = p;
                break;
            }
        }

        if (pl != null) {
            // An empty result array counts as denied, as does any non-granted entry, e.g.
            // {GRANTED, DENIED} gives onDenied.
            boolean granted = grantResults.length >= 1;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                pl.callback.onGranted();
            } else {
                pl.callback.onDenied();
            }
            requests.remove(pl);
        } else {
            // No listener matches, so no callback runs.
            Log.w("PermissionUtils","stale permission request?");
        }
    }
}
