/*
 * Tests the app's MainActivity and ArubaService against the map server. The tests cover the
 * configured lobby map with its callouts, routing between placemarks named in intent extras, and
 * the error for an unknown destination. They also cover the configuration error when meridianToken
 * is absent, a notification for a campaign broadcast, and campaign monitoring started by the
 * service. open builds MainActivity from an intent and polls until its map fragment has a map
 * view. WithoutToken deletes meridianToken from the package info before the base application's
 * startup runs.
 */
package com.welbemex.aruba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.valrorio.meridian.MapTestBase;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.campaigns.CampaignsService;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import welbemex.kurogo.application.KurogoApplication;

@RunWith(RobolectricTestRunner.class)
public class ArubaPluginTest extends MapTestBase {
    private MapView open(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Both the fragment and its map view are polled for, so the returned view is never null.
        waitFor(() -> activity.mapFragment != null && activity.mapFragment.getMapView() != null);
        return activity.mapFragment.getMapView();
    }

    @Test
    public void pluginShowsConfiguredMapWithCallouts() throws Exception {
        MapView mapView = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The plain intent, with no extras, shows lobby; four markers show that its placemarks are
        // loaded.
        waitFor(() -> mapView.i1.getMarkers().size() == 4);
        assertEquals("lobby", mapView.L0.getKey().getId());
        tap(mapView.i1, 60, 40);
        assertEquals(View.VISIBLE, mapView.callout.getVisibility());
        assertEquals("Reception", mapView.callout.getTitle());
    }

    @Test
    public void pluginRoutesBetweenPlacemarksOfTheExtras() throws Exception {
        MapView mapView = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("destination", "meeting").putExtra("source", "reception"));
        waitFor(() -> mapView.getRoute() != null);
        assertEquals(2, mapView.getRoute().getSteps().size());
    }

    @Test
    public void unknownDestinationShowsDirectionsError() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("destination", "nowhere").putExtra("source", "reception"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("There was an error loading the directions.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The app as installed without the map's token (the application reads its meta-data once, at its start). */
    public static class WithoutToken extends KurogoApplication {
        @Override
        public void onCreate() {
            // The key is removed from Robolectric's package info before super.onCreate, so the
            // application starts without it.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData.remove("meridianToken");
            super.onCreate();
        }
    }

    @Test
    @Config(application = WithoutToken.class)
    public void missingKeysShowConfigurationError() throws Exception {
        // The activity is only built; the error is then searched for among all shown dialogs, not
        // only the latest one.
        Robolectric.buildActivity(MainActivity.class).setup();
        // A map load that an earlier test left running may still show its own error dialog here.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && "Plugin configuration is missing or invalid.".equals(shadowOf((AlertDialog) dialog).getMessage().toString())));
    }

    @Test
    public void campaignWithoutForegroundActivityIsNotified() {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app's package as its category, plus title and message extras;
        // with no activity in the foreground, it is expected to post a notification.
        Intent campaign = new Intent("com.valrorio.meridian.CAMPAIGNS_BROADCAST").addCategory(app.getPackageName())
                .putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_TITLE", "Welcome")
                .putExtra("com.valrorio.meridian.CAMPAIGNS_NOTIFICATION_MESSAGE", "Welcome to Headquarters");
        // Sent with no receiver permission; idling the looper lets the receiver run.
        app.sendOrderedBroadcast(campaign, null);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The notification's title comes from the title extra.
        assertEquals("Welcome", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
    }

    @Test
    public void appStartMonitorsTheCampaignsOfTheConfiguredApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Services started during app start are recorded in order; the loop skips the others until
        // it reaches ArubaService.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ArubaService.class.getName().equals(started.getComponent().getClassName()));
        // Fine location is granted before the service starts, and Meridian is configured so the
        // listener below can be attached to its request queue.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Meridian.configure(app);
        AtomicInteger answered = new AtomicInteger();
        // Counts each request the shared queue finishes.
        Meridian.getShared().getRequestQueue().addRequestFinishedListener(request -> answered.incrementAndGet());
        // the system creates the service and hands it the start: both start the monitoring
        Robolectric.buildService(ArubaService.class, started).create().startCommand(0, 1);
        assertEquals("demo_app", CampaignsService.getMonitoredAppKey().getId());
        // Two finished requests mark the monitoring as loaded; only then is the campaign count
        // read.
        waitFor(() -> answered.get() == 2);
        assertEquals(2, CampaignsService.getMonitoredCampaigns().size());
    }
}
