// Stand-in for the map SDK's map view (its OpenGL renderer is not rebuilt; the SDK is not served). It loads what
// the map screen shows through the request stand-ins and the project's handlers (app.map.handlers): map info,
// map image (shown 1:1 in an ImageView, map units = pixels), placemarks as markers (held by the GLTextureMapView
// stand-in), the callout of a tapped marker, the route in a DirectionsControl, and the level picker in MapControls.
package com.valrorio.meridian.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maprender.GLTextureMapView;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.levelpicker.LevelPickerControl;
import com.valrorio.meridian.requests.MapInfoRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.map.handlers.MapDataErrorListener;
import app.map.handlers.MapInfoResponseListener;
import app.map.handlers.MapLoadFailedRunnable;
import app.map.handlers.MapViewControlsListener;
import app.map.handlers.PlacemarkLoader;

public class MapView extends FrameLayout implements GLTextureMapView.TapListener {
    public static final MeridianLogger E0 = MeridianLogger.forTag("MapView").andFeature(MeridianLogger.Feature.MAPS);
    public static final String PREFS = "com.valrorio.meridian.prefs";
    public static final String PREF_ACCESSIBLE = "meridian.useAccessiblePaths";

    public static class OpenGLNotSupportedException extends RuntimeException {
    }

    public interface MarkerEventListener {
        boolean onCalloutClick(Marker marker);
        boolean onMarkerDeselect(Marker marker);
        boolean onMarkerSelect(Marker marker);
        Marker markerForPlacemark(Placemark placemark);
        Marker markerForSelectedMarker(Marker marker);
    }

    public interface DirectionsEventListener {
        boolean onDirectionsStart();
        boolean onDirectionsClosed();
        boolean onDirectionsClick(Marker marker);
        boolean onRouteStepIndexChange(int index);
        void onUseAccessiblePathsChange();
        void onDirectionsReroute();
        boolean onDirectionsError(Throwable error);
    }

    public interface MapEventListener {
        boolean onLocationButtonClick();
        boolean onLongPress();
        void onMapLoadFail(Throwable t);
        void onMapLoadFinish();
        void onMapLoadStart();
        void onLocationUpdated(MeridianLocation location);
        void onMapRenderFinish();
        void onMapTransformChange(Matrix matrix);
        void onOrientationUpdated(MeridianOrientation orientation);
        void onPlacemarksLoadFinish();
    }

    public MapEventListener F0;
    public DirectionsEventListener G0;
    public MarkerEventListener H0;
    public GLTextureMapView i1;
    public MapControls j1;
    public MapInfo L0;
    public File M0;
    public MapOptions Q0 = MapOptions.getDefaultOptions();
    /** Last known location and orientation of the device (from the location engine). */
    public MeridianLocation q1;
    public MeridianOrientation r1;

    public EditorKey appKey;
    public EditorKey mapKey;
    public String placemarkId;
    public Route route;
    public int routeStepIndex;
    public PlacemarkLoader placemarkLoader;
    public Marker selectedMarker;
    public final List<Marker> userMarkers = new ArrayList<>();

    public ImageView mapImage;
    public MapCallout callout;
    public DirectionsControl directionsControl;
    public TextView banner;
    private MapInfoRequest mapInfoRequest;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Dev.init(context);
        mapImage = new ImageView(context);
        mapImage.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mapImage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        i1 = new GLTextureMapView(context);
        i1.setTapListener(this);
        addView(i1, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        banner = new TextView(context);
        banner.setVisibility(GONE);
        addView(banner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        callout = findViewById(R.id.mr_callout);
        directionsControl = findViewById(R.id.mr_directions_control);
        j1 = findViewById(R.id.mr_map_controls);
        j1.n1 = new MapViewControlsListener(this);
        directionsControl.setListener(index -> {
            if (G0 == null || !G0.onRouteStepIndexChange(index)) {
                routeStepIndex = index;
                showStepMap();
            }
        });
    }

    public void setMapEventListener(MapEventListener l) { F0 = l; }
    public void setDirectionsEventListener(DirectionsEventListener l) { G0 = l; }
    public void setMarkerEventListener(MarkerEventListener l) { H0 = l; }
    public void setAppKey(EditorKey appKey) { this.appKey = appKey; }
    public void setPlacemarkId(String placemarkId) { this.placemarkId = placemarkId; }
    public MapOptions getOptions() { return Q0; }
    public void setOptions(MapOptions options) { Q0 = options; }
    public EditorKey getMapKey() { return mapKey; }
    public Collection<Marker> getUserMarkers() { return userMarkers; }
    public Route getRoute() { return route; }
    public int getRouteStepIndex() { return routeStepIndex; }

    public static boolean isAccessible(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREF_ACCESSIBLE, false);
    }

    /** The level picker's listener: a picked level is shown. */
    public static LevelPickerControl.Listener t(final MapView mapView) {
        return new LevelPickerControl.Listener() {
            @Override
            public void onLevelSelected(MapInfo mapInfo) {
                mapView.setMapKey(mapInfo.getKey());
            }

            @Override
            public void onLevelsLoaded() {
            }
        };
    }

    /** Ends the debug-report flow: the current map is loaded again. */
    public static void r(MapView mapView) {
        mapView.setMapKey(mapView.mapKey);
    }

    /** Loads map info, then the map image, then the placemarks of the map. */
    public void setMapKey(EditorKey key) {
        if (mapInfoRequest != null) mapInfoRequest.cancel();
        placemarkLoader = null;
        i1.clear();
        hideCallout();
        L0 = null;
        M0 = null;
        mapImage.setImageDrawable(null);
        mapKey = key;
        if (key == null) return;
        if (appKey == null) appKey = key.getParent();
        if (F0 != null) F0.onMapLoadStart();
        if (Meridian.getShared() == null) {
            f(new IllegalStateException("Meridian.configure was not called"));
            return;
        }
        mapInfoRequest = new MapInfoRequest.Builder().setMapKey(key)
                .setListener(new MapInfoResponseListener(this)).setErrorListener(new MapDataErrorListener(this)).build();
        mapInfoRequest.sendRequest();
    }

    /** Map data or image could not be loaded. */
    public void f(Throwable th) {
        post(new MapLoadFailedRunnable(new MapView$f(this), th));
    }

    /** The map image is in M0: show it and load the placemarks. */
    public void k() {
        Bitmap bitmap = BitmapFactory.decodeFile(M0.getAbsolutePath());
        if (bitmap == null) {
            f(new Exception(getContext().getString(R.string.mr_error_invalid_map)));
            return;
        }
        mapImage.setImageBitmap(bitmap);
        mapImage.setImageMatrix(new Matrix());
        if (F0 != null) {
            F0.onMapRenderFinish();
            F0.onMapLoadFinish();
        }
        placemarkLoader = new PlacemarkLoader(getContext(), mapKey, new MapView$f(this), true, null);
    }

    /** Placemarks could not be loaded: the markers loaded so far are dropped. */
    public void j() {
        placemarkLoader = null;
        i1.clear();
    }

    /** All markers of mapKey are in the renderer: a placemark named at start is selected. */
    void onMarkersLoaded(EditorKey key) {
        if (placemarkId == null || placemarkLoader == null || !key.equals(mapKey)) return;
        for (Map.Entry<Marker, Placemark> e : placemarkLoader.markerPlacemarks.entrySet()) {
            if (placemarkId.equals(e.getValue().getKey().getId())) {
                placemarkId = null;
                onMarkerTapped(e.getKey());
                return;
            }
        }
    }

    public Placemark getAssociatedPlacemark(Marker marker) {
        return placemarkLoader == null ? null : placemarkLoader.placemarkFor(marker);
    }

    @Override
    public void onMarkerTapped(final Marker marker) {
        if (selectedMarker != null && selectedMarker != marker) onMapTapped(0, 0);
        marker.onTapped();
        if (H0 != null && H0.onMarkerSelect(marker)) return;
        selectedMarker = marker;
        if (!marker.showsCallout()) return;
        callout.setTitle(marker.getCalloutTitle());
        callout.setDetails(marker.getCalloutDetails());
        callout.setDirectionsButtonEnabled(getAssociatedPlacemark(marker) != null || userMarkers.contains(marker));
        callout.setListener(() -> {
            if (H0 != null) H0.onCalloutClick(marker);
        });
        callout.directionsButtonContainer.setOnClickListener(v -> {
            if (G0 != null) G0.onDirectionsClick(marker);
        });
        callout.setX(marker.getPosition()[0]);
        callout.setY(marker.getPosition()[1]);
        callout.setVisibility(VISIBLE);
    }

    @Override
    public void onMapTapped(float x, float y) {
        Marker old = selectedMarker;
        hideCallout();
        if (old != null && H0 != null) H0.onMarkerDeselect(old);
    }

    /** A long press that the map listener leaves alone opens the debug report dialog. */
    @Override
    public void onMapLongPressed(float x, float y) {
        if (F0 == null || !F0.onLongPress()) j1.showReportDialog();
    }

    private void hideCallout() {
        selectedMarker = null;
        if (callout != null) callout.setVisibility(GONE);
    }

    public void setRoute(Route route, int stepIndex) {
        this.route = route;
        this.routeStepIndex = stepIndex;
        directionsControl.setRoute(route);
        if (route == null) {
            directionsControl.setVisibility(GONE);
            return;
        }
        directionsControl.setStepIndex(stepIndex);
        directionsControl.setVisibility(VISIBLE);
        showStepMap();
    }

    /** The map of the current route step is shown. */
    private void showStepMap() {
        EditorKey stepMap = route.getSteps().get(routeStepIndex).getMapKey();
        if (stepMap != null && !stepMap.equals(mapKey)) setMapKey(stepMap);
    }

    public void onDirectionsRequestStart() {
        if (G0 != null) G0.onDirectionsStart();
    }

    public void onDirectionsRequestCanceled() {
    }

    public void onDirectionsRequestComplete(DirectionsResponse response) {
        hideCallout();
        setRoute(response.getRoutes().get(0), 0);
    }

    public void onDirectionsRequestError(Throwable th) {
        E0.e("Directions failed", th);
        if (G0 == null || !G0.onDirectionsError(th)) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.mr_error_title).setMessage(th.getLocalizedMessage())
                    .setPositiveButton(R.string.mr_ok, null).show();
        }
    }

    public void showBannerMessage(String message) {
        banner.setText(message);
        banner.setVisibility(VISIBLE);
    }

    public void hideBannerMessage(String message) {
        banner.setVisibility(GONE);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (mapInfoRequest != null) mapInfoRequest.cancel();
        placemarkLoader = null;
    }
}
