package app.handler.script;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.renvitro.Link;

import app.util.DialogUtils;
import app.util.PermissionListener;
import app.util.PermissionUtils;

import app.error.ConnectionError;
import app.error.ErrorDetails;
import app.error.WebBridgeError;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the geolocation web bridge: /watch reports location updates to the JavaScript
 * callback and /unwatch stops them. The user is asked to enable the location service and to
 * grant the location permission as needed. One static listener instance is shared by all
 * handlers and receives the updates from the LocationManager.
 */

public class GeolocationHandler extends WebBridgeHandler {
    /**
     * Static and shared by every handler instance, so only one watch is active at a time; the
     * flags describe that shared watch.
     */
    public static GeolocationListener locationListener;
    public static boolean watching = false;
    /**
     * Set on the first reading and cleared only by stopUpdates; the timeout checks it.
     */
    public static boolean located = false;

    public static class GeolocationListener implements LocationListener {
        public WeakReference<JavaScriptCallbackHandler> callbackRef;
        /**
         * Overwritten by each /watch, so readings go to the most recent caller's callback id.
         */
        public int callbackId;

        /**
         * The callback is held weakly; once it is collected, readings are only logged.
         */
        public GeolocationListener(JavaScriptCallbackHandler chrome) {
            callbackRef = new WeakReference<>(chrome);
        }

        @Override
        public void onLocationChanged(Location loc) {
            // inform the world that the location data has arrived
            located = true;
            // located is set before the callback check, so even an undelivered reading keeps the
            // timeout error from firing.
            final JavaScriptCallbackHandler callback = callbackRef.get();
            if (callback != null) {
                JSONObject retobj = new JSONObject();
                try {
                    retobj.put("latitude", loc.getLatitude());
                    retobj.put("longitude", loc.getLongitude());
                    callback.handlePayload(
                            new JavaScriptCallbackPayload(callbackId, retobj));
                } catch (JSONException e) {
                    callback.handlePayload(
                            new JavaScriptCallbackPayload(callbackId, null,
                                            ConnectionError.create(e)));
                }
            } else {
                Log.w("WebBridgeGeolocHandler", "JavaScriptWebBridge is null");
            }
        }

        @Override public void onStatusChanged(String s, int i, Bundle bundle) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
    }

    public GeolocationHandler(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callback) {
        super(request, activity, callback);
        // Created only once, with the first handler's callback; later handlers reuse it and each
        // /watch points it at its own callback and callbackId.
        if (locationListener == null) {
            locationListener = new GeolocationListener(callback);
        }
    }

    @Override
    public void handle() {
        final AppCompatActivity hostActivity = activityRef.get();
        final JavaScriptCallbackHandler handler = callbackRef.get();
        if (hostActivity == null || handler == null) {
            Log.w("WebBridgeGeolocHandler", "chrome client activity reference is null");
            return;
        }
        // determine if the location service is enabled
        if (!PermissionUtils.isLocationEnabled(hostActivity)) {
            // allows the user to enable location service in Settings.
            DialogUtils.showLocationSettingsDialog(hostActivity, new CancelListener(this, handler));
            return;
        }

        // make sure the permission is granted
        boolean hasPermission = PermissionUtils.hasPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!hasPermission) {
            Log.e("LocationUtils", "need location permission");
            PermissionUtils.requestPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionListener.PermissionCallback() {
                @Override
                public void onDenied() {
                    if (!hostActivity.isFinishing()) {
                        // report error 254 to the caller.
                        handler.handlePayload(
                                new JavaScriptCallbackPayload(callbackId, null,
                                        WebBridgeError.create(254, null)));
                    }
                }

                @Override
                public void onGranted() {
                    // handle the request again.
                    if (!hostActivity.isFinishing()) {
                        handle();
                    }
                }
            });
            // Returns right away; the permission callbacks decide how the request continues.
            return;
        }

        // Any path other than /watch and /unwatch does nothing and sends no reply.
        boolean watch = path.equals("/watch");
        if (watch) {
            // the location manager needs to be retrieved from the hostActivity
            LocationManager locMgr = getLocationManager();
            if (locMgr == null) {
                return;
            }
            Location bestLoc = null;
            Location possibleLoc = null;
            locationListener.callbackId = callbackId;
            locationListener.callbackRef = new WeakReference<>(handler);
            boolean enableHighAccuracy = false;
            // Default timeout in milliseconds, used when no numeric "timeout" parameter is given.
            int timeout = 1500;
            if (request.getParam("timeout") != null) {
                try {
                    timeout = Integer.parseInt(request.getParam("timeout"));
                } catch (NumberFormatException e) {
                    Log.w("WebBridgeGeolocHandler", "invalid timeout parameter");
                }
            }
            if (request.getParam("enableHighAccuracy") != null) {
                // Only the exact string "true" turns on high accuracy.
                enableHighAccuracy = (request.getParam("enableHighAccuracy").equals("true"));
            }
            // In metres: the accuracy a cached fix must beat, and the minimum distance between
            // updates. 100 with high accuracy, 1000 without.
            int minDistanceM = enableHighAccuracy ? 100 : 1000;
            // Find the best possible location service currently available.
            List<String> possibleProviders = locMgr.getAllProviders();
            for (String p : possibleProviders) {
                possibleLoc = locMgr.getLastKnownLocation(p);
                // Only fixes at most 60000 ms old count; among them the one with the smallest
                // accuracy radius wins.
                if (possibleLoc != null &&
                        System.currentTimeMillis() - possibleLoc.getTime() <= 60000) {
                    if (bestLoc == null || possibleLoc.getAccuracy() < bestLoc.getAccuracy())
                        bestLoc = possibleLoc;
                }
            }
            // if the last known location has less than minDistanceM, we will use it rather than
            // wait for a new reading.
            if (bestLoc != null && bestLoc.getAccuracy() < minDistanceM) {
                // A cached fix, e.g. 40 m accurate and 30 s old, is reported at once and sets
                // located, so the timeout below does nothing for this watch.
                locationListener.onLocationChanged(bestLoc);
            }
            // request location updates from the LocationManager.
            Criteria crit = new Criteria();
            crit.setCostAllowed(true); // Allow the use of whatever is at hand.
            crit.setBearingRequired(false); // not interested in the direction of travel
            crit.setSpeedRequired(false); // not interested in the speed of travel
            if (enableHighAccuracy) {
                crit.setAccuracy(Criteria.ACCURACY_FINE);
            } else {
                crit.setAccuracy(Criteria.ACCURACY_COARSE);
            }

            float distance = minDistanceM;
            LocationManager locationManager = getLocationManager();
            if (locationManager != null) {
                // minTime is 0, so updates are limited only by distance. watching becomes true
                // only when updates were actually requested.
                locationManager.requestLocationUpdates(0, distance, crit, locationListener, null);
                watching = true;
            }
            // if no location updates arrive within the timeout requirement, we shall stop and
            // return timeout.
            new android.os.Handler().postDelayed(
                    new Runnable () {
                        public void run () {
                            // Acts only while updates are active and no reading has arrived. The
                            // "timeout" parameter is parsed as integer milliseconds; a non-numeric
                            // value falls back to the default.
                            if (watching && !located) {
                                ErrorDetails error = WebBridgeError.create(253, null);
                                final AppCompatActivity hostActivity = activityRef.get();
                                final JavaScriptCallbackHandler handler = callbackRef.get();
                                if (hostActivity == null || handler == null) {
                                    Log.w("WebBridgeGeolocHandler", "chrome client activity reference is null");
                                    return;
                                }
                                // Updates stop before reporting, so the listener sends nothing
                                // after error 253.
                                stopUpdates();
                                DialogUtils.showErrorDialog(hostActivity, error.message, error.getDescription());
                                handler.handlePayload(new JavaScriptCallbackPayload(callbackId, null, error));
                            }
                        }
                    }, timeout);
        } else if (path.equals("/unwatch")) {
            stopUpdates();
            handler.handlePayload(
                    new JavaScriptCallbackPayload(callbackId));
        }
    }

    /**
     * Removing updates here also resets watching and located for the next watch.
     */
    @Override public void stop() {
        stopUpdates();
    }

    public final LocationManager getLocationManager() {
        Activity activity = activityRef.get();
        return activity != null ? (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE) : null;
    }

    public final void stopUpdates() {
        final LocationManager locationManager = getLocationManager();
        // The flags are reset only when a LocationManager could be obtained.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            watching = false;
            located = false;
        }
    }
}
