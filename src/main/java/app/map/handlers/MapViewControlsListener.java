/*
 * Carries the MapView that ReportDialogClickListener and ReportSendListener reach after casting
 * MapControls.n1 to this type.
 */
package app.map.handlers;

import com.valrorio.meridian.maps.MapControls;
import com.valrorio.meridian.maps.MapView;

public class MapViewControlsListener implements MapControls.n {
    public final MapView mapView;

    public MapViewControlsListener(MapView mapView) {
        this.mapView = mapView;
    }
}
