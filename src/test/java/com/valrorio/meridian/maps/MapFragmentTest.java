package com.valrorio.meridian.maps;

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

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.location.LocationRequest;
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
        waitFor(() -> mapView.i1.getMarkers().size() == 4);
        assertEquals("Lobby", mapView.L0.getName());
        assertTrue(mapView.mapImage.getDrawable() != null);

        tap(mapView.i1, 60, 40);
        assertEquals(View.VISIBLE, mapView.callout.getVisibility());
        assertEquals("Reception", mapView.callout.getTitle());

        tap(mapView.i1, 150, 200);
        waitFor(() -> mapView.L0 != null && mapView.L0.getKey().getId().equals("floor1"));
        waitFor(() -> mapView.i1.getMarkers().size() == 3);
    }

    @Test
    public void directionsBetweenPlacemarksStepAcrossMaps() throws Exception {
        MapView mapView = show(new MapFragment.Builder().setMapKey(LOBBY)
                .setSource(DirectionsSource.forPlacemarkKey(EditorKey.forPlacemark("reception", LOBBY)))
                .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("meeting", LOBBY)))).getMapView();
        waitFor(() -> mapView.getRoute() != null);
        Route route = mapView.getRoute();
        assertEquals(2, route.getSteps().size());
        assertEquals("lobby", route.getSteps().get(0).getMapKey().getId());
        assertEquals("floor1", route.getDestinationMap().getId());
        assertEquals("Meeting Room\nsecond door on the left", route.getNearestPlacemarkToDestination().getName());
        assertEquals(View.VISIBLE, mapView.directionsControl.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // a bar at the map's foot, as high as its buttons for a one-line step: the map stays visible above the steps
        assertEquals(Dev.get().dpToPix(48), mapView.directionsControl.getHeight());
        assertEquals(mapView.getHeight(), mapView.directionsControl.getBottom());

        mapView.directionsControl.findViewById(R.id.mr_next_step).performClick();
        assertEquals(1, mapView.getRouteStepIndex());
        waitFor(() -> mapView.L0 != null && mapView.L0.getKey().getId().equals("floor1"));
        // the last step is over two lines (Robolectric lays text out unwrapped, so the place's name is given in
        // two): the bar takes its height, not cut, still at the map's foot
        int stepHeight = mapView.directionsControl.findViewById(R.id.mr_view_pager).getHeight();
        assertTrue(stepHeight > Dev.get().dpToPix(48));
        assertEquals(stepHeight, mapView.directionsControl.getHeight());
        assertEquals(mapView.getHeight(), mapView.directionsControl.getBottom());
    }

    @Test
    public void directionsWithoutLocationAskForStartPoint() throws Exception {
        MapFragment fragment = show(new MapFragment.Builder().setMapKey(LOBBY));
        fragment.startDirections(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("meeting", LOBBY)));
        shadowOf(Looper.getMainLooper()).idleFor(LocationRequest.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void levelPickerSwitchesFloorOfTheBuilding() throws Exception {
        MapView mapView = show(new MapFragment.Builder().setMapKey(LOBBY)).getMapView();
        waitFor(() -> mapView.j1.F0 != null);
        LevelPickerControlFloorList picker = (LevelPickerControlFloorList) mapView.j1.F0;
        assertEquals(2, picker.levels.size());
        shadowOf(Looper.getMainLooper()).idle();
        picker.levelButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(2 * Dev.get().dpToPix(50), picker.listView.getHeight());
        picker.listView.performItemClick(null, 0, 0);
        waitFor(() -> mapView.L0 != null && mapView.L0.getKey().getId().equals("floor1"));
    }

    @Test
    public void mapWithoutImageShowsError() throws Exception {
        show(new MapFragment.Builder().setMapKey(EditorKey.forMap("annex", "demo_app")));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.mr_error_invalid_map),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
