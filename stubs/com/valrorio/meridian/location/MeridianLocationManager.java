// Stand-in for the map SDK's location engine (not served): the real one positions the device from Bluetooth
// beacons, Wi-Fi and GPS. This device stand-in has no positioning hardware: it tells its listener when Bluetooth
// or location services are off, and hands on locations that are reported to it.
package com.valrorio.meridian.location;

import android.content.Context;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;

public class MeridianLocationManager {
    public interface LocationUpdateListener {
        void onLocationUpdate(MeridianLocation location);
        void onLocationError(Throwable tr);
        void onEnableBluetoothRequest();
        void onEnableWiFiRequest();
        void onEnableGPSRequest();
    }

    private final Context context;
    private final EditorKey appKey;
    private final LocationUpdateListener listener;
    private boolean listening;

    public MeridianLocationManager(Context context, EditorKey appKey, LocationUpdateListener listener) {
        this.context = context;
        this.appKey = appKey;
        this.listener = listener;
    }

    public void startListeningForLocation() {
        listening = true;
        if (!Dev.isBluetoothEnabled(context)) listener.onEnableBluetoothRequest();
        if (!Dev.isLocationEnabled(context)) listener.onEnableGPSRequest();
    }

    public void stopListeningForLocation() {
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    /** A position reported by the positioning hardware. */
    public void onLocation(MeridianLocation location) {
        if (listening) listener.onLocationUpdate(location);
    }
}
