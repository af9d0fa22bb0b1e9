package app.map.handlers;

import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.Route;

/**
 * Passes every request event on to the fragment's map view unchanged.
 */
public class DirectionsListener implements Directions.DirectionsRequestListener {
    public final MapFragment fragment;

    public DirectionsListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDirectionsRequestCanceled() {
        fragment.mapView.onDirectionsRequestCanceled();
    }

    @Override
    public void onDirectionsRequestComplete(DirectionsResponse response) {
        // The first route is stored and routeStepIndex reset to 0 before mapView is told, so mapView already sees the
        // new route.
        fragment.route = (Route) response.getRoutes().get(0);
        fragment.routeStepIndex = 0;
        fragment.mapView.onDirectionsRequestComplete(response);
    }

    @Override
    public void onDirectionsRequestError(Throwable th) {
        fragment.mapView.onDirectionsRequestError(th);
    }

    @Override
    public void onDirectionsRequestStart() {
        fragment.mapView.onDirectionsRequestStart();
    }
}
