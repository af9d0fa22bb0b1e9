/*
 * Keeps the device's latest location and turns it into the "_renvitro_lat" and "_renvitro_lon"
 * request parameters used by site requests. A single GoogleApiClient is shared statically and is
 * built and connected on first use, and the GeoLocator that built it receives its connection
 * callbacks. requestLocation answers at once with a fix under five minutes old, or else parks the
 * caller in pendingListener and asks the fused provider for one update, either directly or from
 * onConnected once the client connects. Continuous updates come back to onLocationChanged, which
 * saves each fix to preferences and launches a LocateSiteTask unless an identical request is
 * already pending. A static dialogShowing flag keeps connection-failure handling from showing more
 * than one resolution screen or error dialog at a time.
 */
package app.location4;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import app.pagerefresh.BaseRequest;
import app.pagerefresh.LocateSiteRequest;
import app.pagerefresh.LocateSiteTask;
import app.util.DialogUtils;
import app.util.PermissionUtils;
import app.util.ShowDialogRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

public class GeoLocator implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = "c";

    // Build parameters for geolocation support
    public static HashMap<String, List<String>> buildLocationParams(Location location) {
        HashMap<String, List<String>> locationParams = new HashMap<>();
        ArrayList<String> latStringList = new ArrayList<>();
        ArrayList<String> lngStringList = new ArrayList<>();
        if (location != null) {
            latStringList.add(String.valueOf(location.getLatitude()));
            lngStringList.add(String.valueOf(location.getLongitude()));
        } else {
            latStringList.add("@");
            lngStringList.add("@");
        }
        locationParams.put("_renvitro_lat", latStringList);
        locationParams.put("_renvitro_lon", lngStringList);

        return locationParams;
    }

    /**
     * Shared by getInstance and read back by onLocationChanged when it builds parameters.
     */
    public static volatile GeoLocator instance;
    /**
     * Static, so every GeoLocator uses the first client built, and that client reports connection
     * events to the instance that built it.
     */
    public static volatile GoogleApiClient apiClient;

    /**
     * Caller waiting for a single fix; it is cleared once onConnected or onLocationChanged
     * forwards a location to it.
     */
    public static volatile LocationListener pendingListener;
    public volatile boolean continuousRequested = false;

    public LocationRequest locationRequest;

    public volatile Location lastLocation;

    public static volatile boolean dialogShowing = false;

    /**
     * Lazily creates the instance on the first call and returns that same object on every call
     * after it.
     */
    public static GeoLocator getInstance() {
        if (instance == null) {
            instance = new GeoLocator();
        }
        return instance;
    }
    public GeoLocator() {
        // Settings for continuous updates: at most one fix every 60 s, none sooner than 10 s
        // apart, and only after the device moves 500 m; singleUpdateRequest copies them.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(60000L);
        locationRequest.setFastestInterval(10000L);
        locationRequest.setSmallestDisplacement(500);

        if (AppConfig.getAppPreferences() != null
                && AppConfig.getAppPreferences().getBoolean("AppRequiresGeolocation", false)) {
            SharedPreferences prefs = AppConfig.getAppPreferences();
            if (prefs != null) {
                float lat = prefs.getFloat("LastSavedLocationLatitude", -1f);
                float lon = prefs.getFloat("LastSavedLocationLongitude", -1f);
                long time = prefs.getLong("LastSavedLocationTime", -1L);
                // -1 is the "never saved" value, so the saved fix is restored only when latitude,
                // longitude and time were all written, as saveLocation does.
                if (lat != -1f && lon != -1f && time != -1L) {
                    lastLocation = new Location(LocationManager.PASSIVE_PROVIDER);
                    lastLocation.setLatitude(lat);
                    lastLocation.setLongitude(lon);
                    lastLocation.setTime(time);
                }
            }
            // The API client is only built and connected here when the app's preferences require
            // geolocation.
            getApiClient();
        }
    }

    public final GoogleApiClient getApiClient() {
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(KurogoApplication.instance);
            Objects.requireNonNull(this, "Listener must not be null");
            builder.addConnectionCallbacks(this);
            Objects.requireNonNull(this, "Listener must not be null");
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
            apiClient.connect();
        }
        return apiClient;
    }

    /**
     * Returns null when preferences are unavailable, geolocation is not required, or no fix is
     * known, so callers must handle null; a non-null result never carries the "@" placeholder.
     */
    public HashMap<String, List<String>> getLocationParams() {
        if (AppConfig.getAppPreferences() != null
                && AppConfig.getAppPreferences().getBoolean("AppRequiresGeolocation", false)) {
            if (lastLocation == null) {
                return null;
            }
            return buildLocationParams(lastLocation);
        }
        return null;
    }

    public boolean isLocationMissing() {
        // True only when continuous updates are off and no fix has been stored.
        return !(continuousRequested || lastLocation != null);
    }

    public void requestLocation(Context context, LocationListener listener)
            throws SecurityException {
        // With no fix yet, it falls back to the platform's last known location from the provider
        // that best fits an empty Criteria.
        if (lastLocation == null) {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                lastLocation = locationManager.getLastKnownLocation(
                        locationManager.getBestProvider(new Criteria(), false)
                );
            }
        }
        // Fresh means under 5 * 60 * 1000 = 300000 ms old: a fix taken four minutes ago goes to
        // the listener synchronously, and one six minutes old triggers a new request.
        if (lastLocation != null
                && System.currentTimeMillis() - lastLocation.getTime() < 5 * 60 * 1000) {
            listener.onLocationChanged(lastLocation);
        } else {
            pendingListener = listener;
            if (getApiClient().isConnected()) {
                // We must be connected
                LocationServices.FusedLocationApi.requestLocationUpdates(getApiClient(), singleUpdateRequest(), listener, Looper.getMainLooper());
            } else {
                // When not connected yet, connecting leads to onConnected, which serves
                // pendingListener.
                getApiClient().connect();
            }
        }
    }

    private LocationRequest singleUpdateRequest() {
        LocationRequest request = new LocationRequest();
        request.setInterval(locationRequest.getInterval());
        request.setFastestInterval(locationRequest.getFastestInterval());
        request.setSmallestDisplacement(locationRequest.getSmallestDisplacement());
        // Limiting it to one update makes the fused provider stop after delivering a single fix to
        // the listener.
        request.setNumUpdates(1);
        return request;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.w(TAG, "Google API connection suspended! Error code: " + cause);
    }

    /**
     * Coordinates are stored as floats, so the copy restored by the constructor is less precise
     * than the live fix; apply writes to disk asynchronously, and a null location clears the field
     * but leaves the saved values as they were.
     */
    public void saveLocation(Location location) {
        lastLocation = location;
        if (lastLocation != null && AppConfig.getAppPreferences() != null) {
            SharedPreferences.Editor editor = AppConfig.getAppPreferences().edit();
            editor.putFloat("LastSavedLocationLatitude", (float) lastLocation.getLatitude());
            editor.putFloat("LastSavedLocationLongitude", (float) lastLocation.getLongitude());
            editor.putLong("LastSavedLocationTime", lastLocation.getTime());
            editor.apply();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Callbacks may arrive after the client has disconnected again, so nothing is done unless
        // it is still connected.
        if (!getApiClient().isConnected()) return;

        String tag = TAG;

        if (!PermissionUtils.hasPermission(apiClient.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.e(tag, "need location permission!");
            return;
        }

        try {
            if (pendingListener != null) {
                Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                // Uses the same five-minute freshness rule as requestLocation; a fresh fused fix
                // is stored, handed to the waiting caller, and the caller is cleared.
                if (lastKnownLocation != null
                        && System.currentTimeMillis() - lastKnownLocation.getTime() < 5 * 60 * 1000) {
                    lastLocation = lastKnownLocation;
                    pendingListener.onLocationChanged(lastLocation);
                    pendingListener = null;
                } else {
                    // Otherwise one update is requested and delivered straight to the pending
                    // listener.
                    LocationServices.FusedLocationApi.requestLocationUpdates(getApiClient(), singleUpdateRequest(), pendingListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e(tag, "Location request without permission");
            Log.e(tag, e.getMessage());
        }
    }

    /*
     * Requests continuous location updates for this locator.
     * Throws a security exception if the app lacks permission to use location services.
     */
    public void startContinuousUpdates() throws SecurityException {
        // Starts updates only when the client is connected, updates are not already on and fine
        // location permission is held; otherwise it only logs, and the logged value is false when
        // updates were already running.
        if (getApiClient().isConnected()
                && !continuousRequested
                && PermissionUtils.hasPermission(
                getApiClient().getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            continuousRequested = true;
            // Registers this object as the listener, so each periodic fix arrives in
            // onLocationChanged with the 60 s / 10 s / 500 m settings.
            LocationServices.FusedLocationApi.requestLocationUpdates(getApiClient(), locationRequest, this, Looper.getMainLooper());
        } else {
            Log.w(TAG, "continuous listener fail? " + (!continuousRequested));
        }
    }

    public void stopContinuousUpdates() {
        // The flag is cleared first, so isLocationMissing reflects the stop even when the client
        // is not connected and no removal call is made.
        continuousRequested = false;
        if (apiClient != null && apiClient.isConnected()) {
            FusedLocationProviderApi fusedApi = LocationServices.FusedLocationApi;
            GoogleApiClient client = apiClient;
            Objects.requireNonNull(fusedApi);
            fusedApi.removeLocationUpdates(client, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, " Google API connection failed!");
        // Nothing is shown without a current activity to host it, or while another resolution
        // screen or dialog is up.
        if (KurogoApplication.instance.currentActivity != null && !dialogShowing) {
            if (connectionResult.hasResolution()) {
                try {
                    // Start an Activity that tries to resolve the error
                    dialogShowing = true;
                    FragmentActivity host = KurogoApplication.instance.currentActivity;
                    if (connectionResult.hasResolution()) {
                        // Launches the Play services resolution screen from the current activity
                        // with request code 9.
                        host.startIntentSenderForResult(
                                connectionResult.getResolution().getIntentSender(), 9, null, 0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException e) {
                    Log.w(TAG, "API client error getting location for site " + e.getMessage());
                }

            } else {
                Log.w(TAG, "API client error getting location for site " + connectionResult.getErrorMessage());
                if (KurogoApplication.instance.currentActivity != null) {
                    // No resolution available: show the Google Play services error dialog
                    int errorCode = connectionResult.getErrorCode();
                    String unused = DialogUtils.TAG;
                    // Error dialog with request code 99; the cancel and dismiss listeners reset
                    // dialogShowing when the user closes it.
                    Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                            KurogoApplication.instance.currentActivity, errorCode, 99);
                    if (dialog != null) {
                        dialog.setOnCancelListener(cancelListener);
                        dialog.setOnDismissListener(dismissListener);
                        Activity activity = KurogoApplication.instance.currentActivity;
                        if (activity != null) {
                            // Posted to the UI thread because connection callbacks need not run
                            // there.
                            activity.runOnUiThread(new ShowDialogRunnable(dialog));
                        }
                        dialogShowing = true; // cleared in the listeners
                    }
                }
            }
        }
    }

    /*
     * Location listener callback
     */
    @Override
    public synchronized void onLocationChanged(Location location) {
        // Synchronized so that concurrent fixes cannot forward to, and then clear, pendingListener
        // twice.
        if (location == null) {
            Log.w(TAG, "location changed, client is not returning data");
            return;
        }
        lastLocation = location;
        // A waiting one-shot caller takes the fix instead, and in that case it is neither saved
        // nor used to start a site lookup.
        if (pendingListener != null) {
            pendingListener.onLocationChanged(location);
            pendingListener = null;
        } else {
            saveLocation(location);
            // Parameters come from the singleton's stored fix, not from this object's, and are
            // null when geolocation is not required.
            HashMap<String, List<String>> locParams = GeoLocator.getInstance().getLocationParams();
            BaseRequest request = new LocateSiteRequest();
            // Add the location parameters to the request
            if (locParams != null) {
                request.params.putParams(locParams);
            }
            // build the request w/location params
            String requestURL = request.getRequestKey();
            // The request key is the URL built with the location parameters, so the same
            // coordinates do not start a second task while one is still pending.
            if (!BaseRequest.pendingUrls.contains(requestURL)) {
                // Launch the site request unless the same one is already pending
                new LocateSiteTask(KurogoApplication.instance.currentActivity, locParams).execute();
            }
        }
    }

    // Dialog callbacks
    public static final DialogInterface.OnCancelListener cancelListener =
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Shared by every error dialog; each closes the dialog and then allows a new
                    // one to be shown.
                    dialog.cancel();
                    dialogShowing = false;
                }
            };

    public static final DialogInterface.OnDismissListener dismissListener =
            new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    dialogShowing = false;
                }
            };
}
