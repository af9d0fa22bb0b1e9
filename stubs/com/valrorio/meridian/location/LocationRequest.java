// Stand-in for the map SDK's one-shot location request (not served): listens to the location engine stand-in
// until the first location, or reports TIME_OUT after 10 s (app.location.LocationRequestTimeoutTask).
package com.valrorio.meridian.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valrorio.meridian.editor.EditorKey;

import app.location.LocationRequestTimeoutTask;

public class LocationRequest implements MeridianLocationManager.LocationUpdateListener {
    public enum ErrorType { CANCELED, TIME_OUT, NO_PROVIDERS, LOCATION_ERROR }

    public interface LocationRequestListener {
        void onResult(MeridianLocation location);
        void onError(ErrorType errorType);
    }

    public static final long TIMEOUT_MILLIS = 10000L;

    public final LocationRequestListener listener;
    public final MeridianLocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new LocationRequestTimeoutTask(this);
    private boolean running;

    private LocationRequest(Context context, EditorKey appKey, LocationRequestListener listener) {
        this.listener = listener;
        this.manager = new MeridianLocationManager(context, appKey, this);
    }

    public static LocationRequest requestCurrentLocation(Context context, EditorKey appKey, LocationRequestListener listener) {
        LocationRequest request = new LocationRequest(context, appKey, listener);
        request.running = true;
        request.handler.postDelayed(request.timeout, TIMEOUT_MILLIS);
        request.manager.startListeningForLocation();
        return request;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(timeout);
        manager.stopListeningForLocation();
    }

    public void cancel() {
        if (!running) return;
        stop();
        listener.onError(ErrorType.CANCELED);
    }

    @Override
    public void onLocationUpdate(MeridianLocation location) {
        if (!running) return;
        stop();
        listener.onResult(location);
    }

    @Override
    public void onLocationError(Throwable tr) {
        if (!running) return;
        stop();
        listener.onError(ErrorType.LOCATION_ERROR);
    }

    @Override
    public void onEnableBluetoothRequest() {
    }

    @Override
    public void onEnableWiFiRequest() {
    }

    @Override
    public void onEnableGPSRequest() {
    }
}
