/*
 * Handles a failed map data request by logging it with the message "Error loading map data" and
 * then passing the throwable to mapView.f.
 */
package app.map.handlers;

import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.requests.MeridianRequest;

public class MapDataErrorListener implements MeridianRequest.ErrorListener {
    public final MapView mapView;

    public MapDataErrorListener(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onError(Throwable th) {
        MapView.E0.e("Error loading map data", th);
        mapView.f(th);
    }

}
