package app.map.handlers;

import com.valrorio.meridian.maps.MapFragment;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.Route;

/**
 * Passes every request event on to E1 unchanged.
 */
public class DirectionsListener implements Directions.DirectionsRequestListener {
    public final MapFragment fragment;

    public DirectionsListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDirectionsRequestCanceled() {
        fragment.E1.onDirectionsRequestCanceled();
    }

    @Override
    public void onDirectionsRequestComplete(DirectionsResponse response) {
        // The first route is stored and K1 reset to 0 before E1 is told, so E1 already sees the
        // new route.
        fragment.J1 = (Route) response.getRoutes().get(0);
        fragment.K1 = 0;
        fragment.E1.onDirectionsRequestComplete(response);
    }

    @Override
    public void onDirectionsRequestError(Throwable th) {
        fragment.E1.onDirectionsRequestError(th);
    }

    @Override
    public void onDirectionsRequestStart() {
        fragment.E1.onDirectionsRequestStart();
    }
}
