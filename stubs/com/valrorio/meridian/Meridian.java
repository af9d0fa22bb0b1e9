// Stand-in for the map SDK's configuration singleton (com.valrorio.meridian.Meridian), which is not served.
// It holds the editor token, the server address (application meta-data "meridianServer", so runs point it at
// the map-server stand-in on this machine) and the Volley request queue that the request stand-ins use.
package com.valrorio.meridian;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;

public class Meridian {

    public static class MeridianConfigurationException extends Exception {
        public MeridianConfigurationException(String message) {
            super(message);
        }
    }

    private static Meridian shared;

    private final Context context;
    private final Uri apiBaseUri;
    private RequestQueue requestQueue;
    private String editorToken;

    private Meridian(Context context, Uri apiBaseUri) {
        this.context = context;
        this.apiBaseUri = apiBaseUri;
    }

    /** Reads the server address from the application meta-data "meridianServer". */
    public static void configure(Context context) throws MeridianConfigurationException {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String server = null;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            server = meta != null ? meta.getString("meridianServer") : null;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (server == null || server.trim().isEmpty()) {
            throw new MeridianConfigurationException("meta-data meridianServer is missing");
        }
        if (shared == null || shared.context != app || !shared.apiBaseUri.toString().equals(server.trim())) {
            shared = new Meridian(app, Uri.parse(server.trim()));
            MeridianAnalytics.initKeen(app);
        }
    }

    /** Null until configure has succeeded. */
    public static Meridian getShared() {
        return shared;
    }

    public Context getContext() {
        return context;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public Uri getAPIBaseUri() {
        return apiBaseUri;
    }

    public String getEditorToken() {
        return editorToken;
    }

    public void setEditorToken(String editorToken) {
        this.editorToken = editorToken;
    }

    public void setShowCompass(boolean showCompass) {
    }


    public boolean showMaps() {
        return true;
    }

    public String getSDKVersion() {
        return "1.0";
    }

    /** Meters within which a location snaps onto the route. */
    public double getRouteSnapDistance() {
        return 3.0;
    }

    /** Meters off the route after which a new route is asked for. */
    public double getRerouteDistance() {
        return 10.0;
    }

    public LevelPickerControl.PickerStyle getPickerStyle() {
        return LevelPickerControl.PickerStyle.PICKER_FLOOR_LIST;
    }

    public int getBuildingsThreshold() {
        return 5;
    }

    public boolean shouldUseAnalytics() {
        return true;
    }
}
