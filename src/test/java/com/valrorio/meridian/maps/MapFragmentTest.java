/*
 * Exercises MapFragment and MapView against the lobby map of demo_app served by the map server.
 * The tests cover placemarks and callouts, and a tap that leads to floor1. They cover directions
 * from reception to meeting that span two maps, and closing those directions. They also cover the
 * search screen opened when no start point is known, the level picker, and the error for the annex
 * map. Each test builds its fragment through show and polls with waitFor until the loaded state
 * appears. assertStepShownWhole checks the directions bar's layout and runs under native graphics
 * so that text is really measured and wrapped.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControlFloorList;
import com.valrorio.meridian.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.valrorio.meridian.MapTestBase;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest extends MapTestBase {
    private static final EditorKey LOBBY = EditorKey.forMap("lobby", "demo_app");

    @Test
    public void mapShowsPlacemarksCalloutAndLinkedMap() throws Exception {
        MapView mapView = show(new MapFragment.Builder().setMapKey(LOBBY)).getMapView();
        // Four markers show the lobby's placemarks are in; its name and image are checked only
        // after that.
        waitFor(() -> mapView.i1.getMarkers().size() == 4);
        assertEquals("Lobby", mapView.L0.getName());
        assertTrue(mapView.mapImage.getDrawable() != null);

        // The tap at (60, 40) hits Reception, whose callout then shows.
        tap(mapView.i1, 60, 40);
        assertEquals(View.VISIBLE, mapView.callout.getVisibility());
        assertEquals("Reception", mapView.callout.getTitle());

        // A tap at (150, 200) leads to floor1. The second wait makes sure floor1's three markers,
        // not the lobby's four, are in place.
        tap(mapView.i1, 150, 200);
        waitFor(() -> mapView.L0 != null && mapView.L0.getKey().getId().equals("floor1"));
        waitFor(() -> mapView.i1.getMarkers().size() == 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void directionsBetweenPlacemarksStepAcrossMaps() throws Exception {
        MapView mapView = show(new MapFragment.Builder().setMapKey(LOBBY)
                .setSource(DirectionsSource.forPlacemarkKey(EditorKey.forPlacemark("reception", LOBBY)))
                .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("meeting", LOBBY)))).getMapView();
        waitFor(() -> mapView.getRoute() != null);
        Route route = mapView.getRoute();
        // Two steps: the first on lobby, with the route ending on floor1.
        assertEquals(2, route.getSteps().size());
        assertEquals("lobby", route.getSteps().get(0).getMapKey().getId());
        assertEquals("floor1", route.getDestinationMap().getId());
        assertEquals("Meeting Room", route.getNearestPlacemarkToDestination().getName());
        assertEquals(View.VISIBLE, mapView.directionsControl.getVisibility());
        // Idling lets the bar lay out before its line counts and sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the first step wraps (on Robolectric's 320dp wide screen), the last is one line
        assertTrue(((TextView) mapView.directionsControl.findViewWithTag("step0")).getLineCount() > 1);
        assertStepShownWhole(mapView, 0);

        // Next moves the step index to 1, and the map switches to floor1, the destination map.
        mapView.directionsControl.findViewById(R.id.mr_next_step).performClick();
        assertEquals(1, mapView.getRouteStepIndex());
        waitFor(() -> mapView.L0 != null && mapView.L0.getKey().getId().equals("floor1"));
        // The second step fits on one line at the same width.
        assertEquals(1, ((TextView) mapView.directionsControl.findViewWithTag("step1")).getLineCount());
        assertStepShownWhole(mapView, 1);
    }

    /** Closing the directions drops the route and hides the step bar. */
    @Test
    public void closingDirectionsHidesTheStepBar() throws Exception {
        MapFragment fragment = show(new MapFragment.Builder().setMapKey(LOBBY)
                .setSource(DirectionsSource.forPlacemarkKey(EditorKey.forPlacemark("reception", LOBBY)))
                .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("meeting", LOBBY))));
        MapView mapView = fragment.getMapView();
        waitFor(() -> mapView.getRoute() != null);
        // The route and the bar's visibility are checked with no idling, so closing must take
        // effect synchronously.
        fragment.onDirectionsClosed();
        assertEquals(null, mapView.getRoute());
        assertEquals(View.GONE, mapView.directionsControl.getVisibility());
    }

    /** The directions bar at the map's foot shows the step whole and holds its buttons (native graphics wrap text). */
    private static void assertStepShownWhole(MapView mapView, int index) {
        DirectionsControl bar = mapView.directionsControl;
        View pager = bar.findViewById(R.id.mr_view_pager);
        TextView step = bar.findViewWithTag("step" + index);
        // laid out at the width that DirectionsStepPager measured it at, the pager as high as all its lines there
        assertEquals(pager.getWidth(), step.getWidth());
        // Text height plus compound paddings is the step view's full height; for example, a 57 px
        // layout with 8 px top and bottom padding gives 73.
        int stepHeight = step.getLayout().getHeight() + step.getCompoundPaddingTop() + step.getCompoundPaddingBottom();
        assertEquals(stepHeight, pager.getHeight());
        // the bar as high as its step or its buttons, whichever is higher, at the map's foot
        assertEquals(Math.max(Dev.get().dpToPix(48), stepHeight), bar.getHeight());
        assertTrue(pager.getTop() >= 0 && pager.getBottom() <= bar.getHeight());
        assertEquals(mapView.getHeight(), bar.getBottom());
        // the buttons lie in the bar, and the bar is drawn down to its foot: they don't hang over the map
        for (int button : new int[] {R.id.mr_previous_step, R.id.mr_next_step}) {
            assertTrue(bar.findViewById(button).getTop() >= 0 && bar.findViewById(button).getBottom() <= bar.getHeight());
        }
        // The bar is drawn into an off-screen bitmap of its own size; the pixel in the middle of
        // its last row must be fully opaque (alpha 255).
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(255, Color.alpha(drawn.getPixel(bar.getWidth() / 2, bar.getHeight() - 1)));
    }

    @Test
    public void directionsWithoutLocationAskForStartPoint() throws Exception {
        MapFragment fragment = show(new MapFragment.Builder().setMapKey(LOBBY));
        fragment.startDirections(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("meeting", LOBBY)));
        // With no location to be had, advancing the clock by LocationRequest.TIMEOUT_MILLIS lets
        // the request give up; the fragment then starts SearchActivity for a result.
        shadowOf(Looper.getMainLooper()).idleFor(LocationRequest.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void levelPickerSwitchesFloorOfTheBuilding() throws Exception {
        MapView mapView = show(new MapFragment.Builder().setMapKey(LOBBY)).getMapView();
        // Waits until j1.F0 is set, then casts it to the floor-list picker.
        waitFor(() -> mapView.j1.F0 != null);
        LevelPickerControlFloorList picker = (LevelPickerControlFloorList) mapView.j1.F0;
        // The building has two levels.
        assertEquals(2, picker.levels.size());
        shadowOf(Looper.getMainLooper()).idle();
        picker.levelButton.performClick();
        // 300 ms of clock lets the opening of the list settle before its height is read.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        // Two rows of 50 dp each; at a density of 1 that is 2 × 50 = 100 px.
        assertEquals(2 * Dev.get().dpToPix(50), picker.listView.getHeight());
        // performItemClick at position 0 with a null view selects the first row, which leads to
        // floor1.
        picker.listView.performItemClick(null, 0, 0);
        waitFor(() -> mapView.L0 != null && mapView.L0.getKey().getId().equals("floor1"));
    }

    @Test
    public void mapWithoutImageShowsError() throws Exception {
        // The annex map of demo_app has no image, so loading it ends in an alert with
        // mr_error_invalid_map.
        show(new MapFragment.Builder().setMapKey(EditorKey.forMap("annex", "demo_app")));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.mr_error_invalid_map),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
