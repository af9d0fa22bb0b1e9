/*
 * Drives the debug features reached by long-pressing the lobby map. One test confirms the
 * long-press dialog, then checks that the server got exactly one report naming the lobby map and
 * that a success message is shown. The other test presses the dialog's neutral button, follows the
 * debug screen's fifth row to CampaignDebugActivity and waits for two campaigns. longPressMap
 * sends a touch down on i1, lets the long-press timeout pass and returns the newest alert dialog.
 */
package com.valrorio.meridian.internal.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.MapTestBase;
import com.valrorio.meridian.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest extends MapTestBase {
    /**
     * The app key the debug screen's intent is expected to carry for a map of demo_app.
     */
    private static final EditorKey APP = EditorKey.forApp("demo_app");

    private AlertDialog longPressMap(MapView mapView) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. Advancing the looper clock 100 ms past the long-press timeout
        // lets the pending long press fire with the finger still down.
        mapView.i1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void longPressOnMapSendsDebugReport() throws Exception {
        MapView mapView = show(new MapFragment.Builder().setMapKey(EditorKey.forMap("lobby", "demo_app"))).getMapView();
        // The long press is only sent after L0 has been set.
        waitFor(() -> mapView.L0 != null);
        AlertDialog dialog = longPressMap(mapView);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the server holds one report and the newest dialog is a different one
        // with a positive button; a ProgressDialog being newest does not count.
        waitFor(() -> server.reports.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals(activity.getString(R.string.mr_debug_mode_report_sent_ok),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The report's "meridian" object names the map by its id.
        assertEquals("lobby", server.reports.get(0).getJSONObject("meridian").getString("map"));
    }

    @Test
    public void debugScreenLeadsToCampaignDiagnostics() throws Exception {
        MapView mapView = show(new MapFragment.Builder().setMapKey(EditorKey.forMap("lobby", "demo_app"))).getMapView();
        waitFor(() -> mapView.L0 != null);
        longPressMap(mapView).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started intents instead of launching them, so the debug activity is
        // built from this intent by hand below.
        Intent debug = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), debug.getComponent().getClassName());
        assertEquals(APP, debug.getSerializableExtra(DebugActivity.EDITOR_KEY_EXTRA));

        DebugActivity debugActivity = Robolectric.buildActivity(DebugActivity.class, debug).setup().get();
        // Row index 4 is passed with a null view; the next assertion shows it starts
        // CampaignDebugActivity.
        debugActivity.adapter.onClickHandler(4, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent diagnostics = shadowOf(debugActivity).getNextStartedActivity();
        assertEquals(CampaignDebugActivity.class.getName(), diagnostics.getComponent().getClassName());
        // campaigns is static and outlives a test, so it is emptied before the new activity loads
        // into it; otherwise the size check could count earlier entries.
        CampaignListFragment.campaigns.clear();
        Robolectric.buildActivity(CampaignDebugActivity.class, diagnostics).setup();
        waitFor(() -> CampaignListFragment.campaigns.size() == 2);
        assertEquals("Welcome", CampaignListFragment.campaigns.get(0).getTitle());
    }
}
