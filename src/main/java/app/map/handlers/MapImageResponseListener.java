/*
 * Takes a downloaded map image, which must arrive as a File or the cast throws. It logs the
 * image's path, stores it in mapView.M0 and calls mapView.k(), just as the cached-image path does.
 */
package app.map.handlers;

import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.requests.MeridianRequest;

import java.io.File;

public class MapImageResponseListener implements MeridianRequest.Listener {
    public final MapView mapView;

    public MapImageResponseListener(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onResponse(Object response) {
        File mapImage = (File) response;

        MapView.E0.d("Downloaded map image to %s", mapImage.getAbsolutePath());

        mapView.M0 = mapImage;
        mapView.k();
    }
}
