/*
 * Base class for the map tests. Before each test it clears the process-wide analytics registration
 * and identifiers, then starts a MapServer that serves files from stubs/mapserver/data. After each
 * test it drains the main looper for a while and only then stops the server. Subclasses call show
 * to configure Meridian and attach a MapFragment to a fresh FragmentActivity. They call waitFor to
 * poll a condition while idling the main looper, and tap to send a press-and-release.
 */
package com.valrorio.meridian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControlFloorList;
import com.valrorio.meridian.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mapserver.MapServer;

/** Starts the map-server stand-in on the port of the app's meridianServer setting and shows map fragments. */
public abstract class MapTestBase {
    protected MapServer server;

    @Before
    public void startServer() throws Exception {
        // The analytics bus is process-wide: each test's Meridian.configure registers analytics on it again; and a new
        // process knows no location, organisation or access token yet.
        try {
            // unregister throws IllegalArgumentException when the analytics object is not
            // registered, as in a process's first test; that case is ignored.
            MeridianAnalytics.EventBus.instance.unregister(MeridianAnalytics.instance);
        } catch (IllegalArgumentException notRegistered) {
        }
        MeridianAnalytics.locationId = MeridianAnalytics.orgId = MeridianAnalytics.accessToken = null;
        android.content.Context app = RuntimeEnvironment.getApplication();
        // GET_META_DATA is needed for metaData to be filled in; only the port of the configured
        // URI is passed to the server.
        String uri = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("meridianServer");
        server = new MapServer(Uri.parse(uri).getPort(), new File("stubs/mapserver/data"));
        server.start();
    }

    @After
    public void stopServer() throws InterruptedException {
        // Loads still in flight finish against the running server, so none fails into the next test.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 15 000 ms. The condition is checked before any idling, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails the test with "timed out" once the deadline has passed and the condition is
            // still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets other threads make progress between looper passes.
            Thread.sleep(10);
        }
    }

    public static void tap(View view, float x, float y) {
        // Both events carry downTime t and the same point; the UP's eventTime is 50 ms later,
        // making one press and release at (x, y).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public FragmentActivity activity;

    public MapFragment show(MapFragment.Builder builder) throws Exception {
        // Meridian is configured and given the editor token before the activity and fragment
        // exist, so they are in place for the fragment's first use.
        Meridian.configure(RuntimeEnvironment.getApplication());
        Meridian.getShared().setEditorToken("demo-token");
        activity = Robolectric.setupActivity(FragmentActivity.class);
        MapFragment fragment = builder.build();
        // commitNow runs the transaction synchronously, so the fragment is attached and its view
        // created by the time the caller asks for it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

}
