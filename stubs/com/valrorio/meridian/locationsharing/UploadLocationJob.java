// Stand-in for the map SDK's location-sharing job (not served). From API 26 LocationSharing schedules this job
// (id 1001) instead of starting UploadLocationService. A run listens for the user's location, posts it the way
// the service does (the friends request with app, map and point; the friends list goes to the listeners), and
// then asks LocationSharing to schedule the next run. The location engine is the device stand-in.
package com.valrorio.meridian.locationsharing;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;

import org.json.JSONException;

public class UploadLocationJob extends JobService implements MeridianLocationManager.LocationUpdateListener {
    private static final int JOB_ID = 1001;
    private static final String APP_KEY = "com.valrorio.meridian.services.locationsharing.APP_KEY";
    private static final String USER = "com.valrorio.meridian.services.locationsharing.USER";
    private static final String RESUME = "com.valrorio.meridian.services.locationsharing.RESUME";

    public MeridianLocationManager locationManager;
    private JobParameters params;
    private EditorKey appKey;

    /** The first run (resume) starts at once; each later run waits 30 s after the one before. */
    public static JobInfo buildJob(Context context, User user, EditorKey appKey, boolean resume) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(APP_KEY, appKey.getId());
        extras.putString(USER, user.toJSON());
        extras.putBoolean(RESUME, resume);
        return new JobInfo.Builder(JOB_ID, new ComponentName(context, UploadLocationJob.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(resume ? 0 : 30 * 1000)
                .setExtras(extras)
                .build();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        appKey = EditorKey.forApp(extras.getString(APP_KEY));
        // The job outlives the process: a new process gets the key, the user and the posting state back.
        LocationSharing.initWithAppKey(appKey);
        LocationSharing sharing = LocationSharing.shared();
        if (sharing.getCurrentUser() == null) {
            try {
                sharing.setCurrentUser(User.fromJSON(extras.getString(USER)));
            } catch (JSONException e) {
                UploadLocationService.LOGGER.e("Error parsing our own JSON", e);
                return false;
            }
        }
        sharing.postingActive = true;
        if (extras.getBoolean(RESUME)) {
            sharing.notifyPostingStarted();
        }
        this.params = params;
        if (locationManager == null) {
            locationManager = new MeridianLocationManager(getApplicationContext(), appKey, this);
        }
        locationManager.startListeningForLocation();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        locationManager.stopListeningForLocation();
        this.params = null;
        LocationSharing.shared().restartJobRegistration(getApplicationContext(), false);
        return false;
    }

    @Override
    public void onLocationUpdate(MeridianLocation location) {
        if (params == null || location == null || location.getMapKey() == null) {
            return;
        }
        final JobParameters run = params;
        params = null;
        locationManager.stopListeningForLocation();
        new GetFriendsRequest.Builder()
                .setAppId(appKey.getId())
                .setMapId(location.getMapKey().getId())
                .setX(location.getPoint().x + "")
                .setY(location.getPoint().y + "")
                .setListener(friends -> {
                    new FriendsListener().onResponse((java.util.List<Friend>) friends);
                    finish(run);
                })
                .setErrorListener(error -> {
                    new UploadErrorListener().onError(error);
                    finish(run);
                })
                .build()
                .sendRequest();
    }

    private void finish(JobParameters run) {
        jobFinished(run, false);
        LocationSharing.shared().restartJobRegistration(getApplicationContext(), false);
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
