/*
 * Shows either an indoor map with optional directions or a campaign alert, depending on the
 * launching intent's extras. onCreate reads three metadata values into static fields and sets
 * configMissing. onStart then does one of three things: it shows a blocking error dialog; or, for
 * a launch from ArubaCampaignReceiver, it shows the campaign alert and finishes; or it configures
 * Meridian and puts a MapFragment into content_frame. The route destination comes first from the
 * campaign's user-data JSON, then from a "destination" extra, and a "map" extra can override the
 * map key. Location permission is requested on this instance's first resume and when launched from
 * ArubaService's permission notification.
 */
package com.welbemex.aruba;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.welbemex.imodo.R;

import app.dialog.FinishActivityListener;

import app.activityresult.UrlPickerActivity;

import welbemex.kurogo.application.KurogoApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UrlPickerActivity {
    /**
     * Holds the latest error dialog, so onStart can dismiss a previous one before creating another
     * and onDestroy can dismiss it; campaign and directions-error dialogs are not kept here.
     */
    public AlertDialog alertDialog = null;
    public MapFragment mapFragment;
    public String destinationKey = "";
    public String sourceKey = "";
    /**
     * These are static, so other instances see them, and each onCreate overwrites them.
     */
    public static String appKey = null;
    public static String mapKey = null;
    public static String meridianToken = null;
    public boolean configMissing = false;
    /**
     * Per instance, so a recreated activity asks again on its first resume.
     */
    private boolean permissionRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showMenu(true);
        appKey = KurogoApplication.instance.getTrimmedMetaData("appKey");
        appKey = (appKey != null) ? appKey.trim() : null;
        mapKey = KurogoApplication.instance.getTrimmedMetaData("mapKey");
        mapKey = (mapKey != null) ? mapKey.trim() : null;
        meridianToken = KurogoApplication.instance.getTrimmedMetaData("meridianToken");
        meridianToken = (meridianToken != null) ? meridianToken.trim() : null;
        // As in ArubaService, only null counts as missing, and empty strings pass.
        this.configMissing = (appKey == null || mapKey == null || meridianToken == null);
    }

    @Override
    public void onDestroy() {
        if (alertDialog != null) {
            // Dismissing before super.onDestroy keeps the dialog window from outliving the
            // activity.
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is requested on the first resume of this instance while it is not granted,
        // with request code 1, the same code used in onStart.
        boolean permissionGranted = ContextCompat.checkSelfPermission(KurogoApplication.instance.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted && !permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(
                    KurogoApplication.instance.currentActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog cannot be cancelled, leaving only the Close button; the return skips all map
        // and campaign handling.
        if (configMissing) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Error")
                    .setCancelable(false)
                    .setMessage("Plugin configuration is missing or invalid.")
                    .setNegativeButton("Close", new FinishActivityListener(this, this))
                    .create();
            alertDialog.show();
            return;
        }

        // The extras come from a superclass field and may be null, so each use below is guarded.
        Bundle extras = this.intentExtras;
        String map_key = mapKey;

        if (extras != null && extras.containsKey("map")) {
            String map = extras.getString("map");
            // A non-empty "map" extra such as "123" replaces the metadata map key; a null or empty
            // one keeps the default.
            if (map != null && !map.isEmpty()) {
                map_key = extras.getString("map");
            }
        }

        // These locals shadow the static String fields of the same name, so the static value must
        // be qualified as MainActivity.appKey here and below.
        EditorKey appKey = new EditorKey(MainActivity.appKey);
        // The map key is scoped to the app's ID, and placemark keys below are scoped to this map
        // key.
        EditorKey mapKey = EditorKey.forMap(map_key, appKey.getId());
        boolean arubaAlert = false;
        DirectionsDestination dest = null;

        if (extras != null) {
            arubaAlert = extras.getBoolean("showArubaAlert",false);

            boolean locationPermission = extras.getBoolean("showLocationPermissionRequest",false);
            if (locationPermission) {
                boolean permissionGranted = ContextCompat.checkSelfPermission(KurogoApplication.instance.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    ActivityCompat.requestPermissions(
                            KurogoApplication.instance.currentActivity,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                    // finish() does not end this method, so the rest of onStart still runs after
                    // the request.
                    this.finish();
                }
            }
            // The campaign's user data is JSON; for an "appurl" of "placemarks/ABC", every
            // "placemarks/" is removed, leaving destinationKey "ABC".
            String campaignJson = extras.getString("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_USER_DATA");
            if (campaignJson != null) {
                try {
                    JSONObject json = new JSONObject(campaignJson);
                    destinationKey = json.getString("appurl");
                    destinationKey = destinationKey.replaceAll("placemarks/", "");
                } catch (JSONException e) {
                    String msg = e.getMessage();
                }
                if(destinationKey != null && !destinationKey.isEmpty()) {
                    // setup destination
                    EditorKey pmDestKey = EditorKey.forPlacemark(destinationKey, mapKey);
                    dest = DirectionsDestination.forPlacemarkKey(pmDestKey);
                }
            }
        }

        if (arubaAlert) {
            // extras cannot be null here, because arubaAlert is only set to true from it.
            String title = extras.getString("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_TITLE");
            String message = extras.getString("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_MESSAGE");
            // If either the title or the message is absent, neither the alert nor the map is
            // shown.
            if (title != null && message != null) {
                showCampaignAlert(title, message);
                // Because onStart runs on the UI thread, runOnUiThread inside showCampaignAlert
                // runs its code at once, so the dialog is shown before finish() is called.
                this.finish();
            }
        } else {
            try {
                Meridian.configure(this);
            } catch (Meridian.MeridianConfigurationException e) {
                String msg = "Meridian Configuration Error: " + e;
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Error")
                        .setCancelable(false)
                        .setMessage(msg)
                        .setNegativeButton("Close", new FinishActivityListener(this, this))
                        .create();
                alertDialog.show();
                return;
            }
            Meridian shared = Meridian.getShared();
            shared.setEditorToken(meridianToken);
            shared.setShowCompass(true);
            MapFragment.Builder builder = new MapFragment.Builder();
            builder.setAppKey(appKey);
            builder.setMapKey(mapKey);

            // A campaign destination takes precedence; the "destination" and "source" extras are
            // only read when there is none. A source is applied only inside that branch, even when
            // the destination extra is empty.
            if (dest != null) {
                builder.setDestination(dest);
            } else if (extras != null && extras.containsKey("destination")) {
                String destination = extras.getString("destination");
                if (destination != null && !destination.isEmpty()) {
                    destinationKey = extras.getString("destination");
                    EditorKey pmDestKey = EditorKey.forPlacemark(destinationKey, mapKey);
                    dest = DirectionsDestination.forPlacemarkKey(pmDestKey);
                    builder.setDestination(dest);
                }

                if (extras.containsKey("source")) {
                    String source = extras.getString("source");
                    if (source != null && !source.isEmpty()) {
                        sourceKey = extras.getString("source");
                        EditorKey pmSourceKey = EditorKey.forPlacemark(sourceKey, mapKey);
                        DirectionsSource src = DirectionsSource.forPlacemarkKey(pmSourceKey);
                        builder.setSource(src);
                    }
                }
            }
            mapFragment = builder.build();
            // Every callback except onDirectionsError does nothing and returns false.
            mapFragment.setDirectionsEventListener(new MapView.DirectionsEventListener() {
                @Override
                public boolean onDirectionsStart() {
                    return false;
                }
                @Override
                public boolean onDirectionsClosed() {
                    return false;
                }
                @Override
                public boolean onDirectionsClick(Marker marker) {
                    return false;
                }
                @Override
                public boolean onRouteStepIndexChange(int routeStepIdx) {
                    return false;
                }
                @Override
                public void onUseAccessiblePathsChange() {
                }
                @Override
                public void onDirectionsReroute() {
                   // listener for a reroute notification
                }
                @Override
                public boolean onDirectionsError(Throwable error) {
                   // listener for an error notification
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(KurogoApplication.instance.currentActivity);
                    String msg = "There was an error loading the directions.";

                    alertBuilder.setMessage(msg)
                            .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                    // The listener has no finish method of its own, so this call
                                    // finishes the enclosing MainActivity, as does the cancel path
                                    // below.
                                    finish();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                    return true;
                }
            });

            {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // replace removes whatever fragment is already in content_frame, so a later
                // onStart swaps in the newly built map instead of adding a second one.
                ft.replace(R.id.content_frame, mapFragment, "SIMPLE_FRAGMENT_TAG");
                ft.commit();
            }
        }
    }

    public final void showCampaignAlert(final String title, final String message) {
        // The static flag shared with ArubaCampaignReceiver allows only one campaign alert at a
        // time.
        if (ArubaCampaignReceiver.alertShowing) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the application's current activity, not on this instance.
                AlertDialog.Builder builder = new AlertDialog.Builder(KurogoApplication.instance.currentActivity);
                builder.setTitle(title)
                        .setMessage(message)
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                ArubaCampaignReceiver.alertShowing = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                ArubaCampaignReceiver.alertShowing = false;
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                // The flag is set only after the dialog is shown, and both the Dismiss button and
                // cancellation, such as the back key, clear it again.
                ArubaCampaignReceiver.alertShowing = true;
            }
        });
    }
}
