// Stand-in for the map SDK's device helper (not served): dp/px conversion and device state checks.
package com.valrorio.meridian.internal.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.util.DisplayMetrics;

public class Dev {
    private static Dev instance;
    private final DisplayMetrics metrics;

    private Dev(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static void init(Context context) {
        if (instance == null) instance = new Dev(context);
    }

    /** Null until init. */
    public static Dev get() {
        return instance;
    }

    public int dpToPix(float dp) {
        return Math.round(dp * metrics.density);
    }

    public float pixToDp(int px) {
        return px / metrics.density;
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isLocationEnabled();
    }
}
