/*
 * Android service that, while location sharing is on, listens for location updates and, after
 * throttling by time and distance, requests the friends near the current point. onStartCommand
 * either starts sharing from intent extras or handles a stop action. onLocationUpdate loads map
 * info when the map changes and then calls uploadLocation, which sends the friends request.
 * stopSharing stops listening, cancels pending requests and, when a user is present, sends a
 * sharing-off upload before stopping itself and pausing posting in LocationSharing. The static
 * lastLocation and running fields are shared across instances, and isRunning reads running.
 */
package com.valrorio.meridian.locationsharing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.requests.MapInfoRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;

import org.json.JSONException;

public class UploadLocationService extends Service implements MeridianLocationManager.LocationUpdateListener {
    /**
     * Shared-preferences file and key from which the stop action reads a user stored as JSON.
     */
    public static final String PREFS_KEY = "com.valrorio.meridian.services.locationsharing.SHARED_PREFS_KEY";
    public static final String USER_KEY = "com.valrorio.meridian.services.locationsharing.USER_KEY";
    public static final MeridianLogger LOGGER = MeridianLogger.forTag("UploadLocationService").andFeature(MeridianLogger.Feature.LOCATION_SHARING);

    public EditorKey appKey;
    public MeridianLocationManager locationManager;
    /**
     * Map info for the map of the latest location; uploadLocation does nothing while it is null.
     */
    public MapInfo mapInfo;
    /**
     * Set from the start intent; while it is null, location updates end sharing instead of sending
     * anything.
     */
    public User user;
    /**
     * Set only by stopSharing for the sharing-off request, and kept so that a later stop can
     * cancel it.
     */
    public UploadLocationRequest uploadRequest;
    public GetFriendsRequest friendsRequest;
    /**
     * Static, so the throttle reference point and its age persist across service instances.
     */
    public static MeridianLocation lastLocation;
    /**
     * Set true by startSharing and false once stopping completes; static so that isRunning needs
     * no instance.
     */
    public static boolean running;

    /**
     * Builds the start intent read by onStartCommand; the user extra is left out when the user is
     * null, so onStartCommand keeps any user it already has.
     */
    public static Intent getIntent(Context context, EditorKey appKey, User user) {
        Intent intent = new Intent(context, UploadLocationService.class);
        intent.putExtra("com.valrorio.meridian.services.locationsharing.APP_KEY", appKey);
        if (user != null) {
            intent.putExtra("com.valrorio.meridian.services.locationsharing.USER", user.toJSON());
        }
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Requires mapInfo to be loaded; a missing user ends sharing instead of sending a request.
     */
    public final void uploadLocation(final MeridianLocation location) {
        if (mapInfo == null) {
            return;
        }

        if (user == null) {
            stopSharing();
            return;
        }



        // Minimum movement, in distanceTo units, before another request: 5 in the foreground and
        // 10 in background mode.
        int distanceThreshold = 5;
        if (LocationSharing.shared().getMode() == LocationSharing.Mode.BACKGROUND) {
            distanceThreshold = 10;
        }

        // -1 means no distance is known. On the same map it is the rounded distance; on a
        // different map it is set to the threshold so that a map change always passes the test.
        long distanceFromLastLocation = -1;
        if (lastLocation != null && location != null) {
            if(lastLocation.getMapKey().getId().equals(location.getMapKey().getId())) {
                distanceFromLastLocation = (long)Math.round(lastLocation.distanceTo(location));
            } else {
                distanceFromLastLocation = distanceThreshold;
            }
        }

        // only if last location was 30 seconds ago or greater than user's distance threshold
        if (lastLocation == null || lastLocation.getAgeMillis() >= 30 * 1000 || distanceFromLastLocation >= distanceThreshold) {
            // Example: in background mode, with the last location 12 s old and 7 away, 7 < 10 and
            // 12000 < 30000, so nothing is sent; at 10 away it is sent.
            if (location != null) {
                // The new MeridianLocation becomes both the reference point and the age source for
                // the next throttle check.
                lastLocation = new MeridianLocation(location);
                // Coordinates are sent as strings, and responses go to FriendsListener. The
                // request is kept in friendsRequest so that stopSharing can cancel it.
                friendsRequest = new GetFriendsRequest.Builder()
                        .setAppId(appKey.getId())
                        .setMapId(location.getMapKey().getId())
                        .setX(location.getPoint().x + "")
                        .setY(location.getPoint().y + "")
                        .setListener(new FriendsListener())
                        .setErrorListener(new UploadErrorListener())
                        .build();
                friendsRequest.sendRequest();
            } else {
                // Clearing the reference makes the next non-null location pass the throttle
                // unconditionally.
                lastLocation = null;
            }
        }
    }

    /**
     * appKey must already be set, because it is passed to both the location manager and
     * LocationSharing; the manager is created only once and reports to this service.
     */
    public final void startSharing() {
        if (locationManager == null) {
            locationManager = new MeridianLocationManager(this.getApplicationContext(), appKey, this);
        }
        locationManager.startListeningForLocation();
        running = true;

        LocationSharing.initWithAppKey(appKey);
        // An existing current user in LocationSharing is kept; this user is set only when none is.
        if(LocationSharing.shared().getCurrentUser() == null) {
            LocationSharing.shared().setCurrentUser(user);
        }
        LocationSharing.shared().notifyPostingStarted();
    }

    /**
     * Stops location updates and cancels any pending upload or friends request before signalling
     * the end of sharing.
     */
    public final void stopSharing() {
        if (locationManager != null) {
            locationManager.stopListeningForLocation();
            locationManager = null;
        }

        if (uploadRequest != null) {
            uploadRequest.cancel();
        }

        if (friendsRequest != null) {
            friendsRequest.cancel();
        }

        // With a user, stopping completes only in the sharing-off response callback, which clears
        // running, stops the service and pauses posting; without a user, those steps run at once.
        if(user != null) {
            uploadRequest = new UploadLocationRequest.Builder()
                    .setUser(user)
                    .setSharing(false)
                    .setListener(new MeridianRequest.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            running = false;
                            UploadLocationService.this.stopSelf();
                            LocationSharing.initWithAppKey(appKey);
                            LocationSharing.shared().pausePosting();
                        }
                    })
                    .setErrorListener(new StopErrorListener())
                    .build();
            uploadRequest.sendRequest();
        } else {
            running = false;
            UploadLocationService.this.stopSelf();
            LocationSharing.initWithAppKey(appKey);
            LocationSharing.shared().pausePosting();

        }
    }

    /**
     * When job scheduling is supported, destruction leaves sharing to LocationSharing; otherwise
     * destroying the service ends sharing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!LocationSharing.supportsJobScheduling())
            stopSharing();
    }

    /**
     * An intent with no action starts sharing; the stop action ends it. START_REDELIVER_INTENT has
     * Android redeliver the last intent if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (Strings.isNullOrEmpty(intent.getAction())) {
                try {
                    if (!Strings.isNullOrEmpty(intent.getStringExtra("com.valrorio.meridian.services.locationsharing.USER"))) {
                        user = User.fromJSON(intent.getStringExtra("com.valrorio.meridian.services.locationsharing.USER"));
                    }
                    // appKey is read even without a user extra; a JSON error in the user extra
                    // skips startSharing entirely.
                    appKey = (EditorKey) intent.getSerializableExtra("com.valrorio.meridian.services.locationsharing.APP_KEY");
                    startSharing();
                } catch (JSONException e) {
                    LOGGER.e("Error parsing our own JSON", e);
                }
            } else if ("com.valrorio.meridian.services.locationsharing.STOP_ACTION".equals(intent.getAction())) {
                // With job scheduling, stopping goes through
                // LocationSharing.stopPostingLocationUpdates rather than stopSharing.
                if(LocationSharing.supportsJobScheduling()) {
                    if(user == null) {
                        try {
                            LocationSharing.shared().stopPostingLocationUpdates(getApplicationContext());
                            UploadLocationService.this.stopSelf();
                        } catch(Exception e) {
                            // ignored; retried below with the stored user
                        }
                        // The stored user is loaded and set as LocationSharing's current user
                        // before the second stop attempt; if reading it fails, the error is logged
                        // and user stays null.
                        try {
                            SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
                            user = User.fromJSON(sharedPrefs.getString(USER_KEY, null));
                        } catch (Exception e) {
                            LOGGER.e("Error parsing our own JSON", e);
                        }
                        LocationSharing.initWithAppKey(appKey);
                        LocationSharing.shared().setCurrentUser(user);
                        LocationSharing.shared().stopPostingLocationUpdates(getApplicationContext());
                        UploadLocationService.this.stopSelf();
                    }
                    else {
                        LocationSharing.shared().stopPostingLocationUpdates(getApplicationContext());
                    }
                }
                else {
                    stopSharing();
                }
            }
        }
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Updates without a map key are ignored. On a new map, map info is fetched first and the
     * upload runs from its callback; if that fetch fails, the update is dropped.
     */
    @Override
    public void onLocationUpdate(MeridianLocation location) {
        if (location != null && location.getMapKey() != null) {
            if (user == null) {
                stopSharing();
                return;
            }
            if (mapInfo == null || !mapInfo.getKey().equals(location.getMapKey())) {
                MapInfoRequest mapInfoRequest = new MapInfoRequest.Builder()
                        .setMapKey(location.getMapKey())
                        .setListener(new MeridianRequest.Listener<MapInfo>() {
                            @Override
                            public void onResponse(MapInfo response) {
                                mapInfo = response;
                                uploadLocation(location);
                            }
                        })
                        .setErrorListener(new IgnoreErrorListener())
                        .build();
                mapInfoRequest.sendRequest();
            } else {
                uploadLocation(location);
            }
        }
    }

    @Override
    public void onEnableGPSRequest() {
        // NO-OP
    }

    @Override
    public void onEnableBluetoothRequest() {
        // NO-OP
    }

    @Override
    public void onEnableWiFiRequest() {
        // NO-OP
    }

    @Override
    public void onLocationError(Throwable error) {
        // NO-OP
    }
}
