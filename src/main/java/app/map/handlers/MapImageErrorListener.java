/*
 * Handles a failed map image request by passing the throwable straight to mapView.f, without the
 * logging that MapDataErrorListener does.
 */
package app.map.handlers;

import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.requests.MeridianRequest;

public class MapImageErrorListener implements MeridianRequest.ErrorListener {
    public final MapView mapView;

    public MapImageErrorListener(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onError(Throwable th) {
        mapView.f(th);
    }

}
