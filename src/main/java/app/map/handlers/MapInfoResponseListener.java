/*
 * Handles a loaded MapInfo. An invalid map becomes an error with a localized message, which is
 * passed to mapView.f. A valid map is stored in mapView.L0, given to mapView.j1.setMap, and then
 * has its image fetched. A cached image is used at once; otherwise a request is sent whose result
 * reaches MapImageResponseListener, so both paths end by setting mapView.M0 and calling
 * mapView.k().
 */
package app.map.handlers;

import com.valrorio.meridian.R;
import com.valrorio.meridian.maps.MapInfo;
import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.requests.MapImageRequest;
import com.valrorio.meridian.requests.MeridianRequest;

public class MapInfoResponseListener implements MeridianRequest.Listener {
    public final MapView mapView;

    public MapInfoResponseListener(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onResponse(Object response) {
        MapInfo m = (MapInfo) response;
        if (m.isInvalid()) {
            MapView.E0.w("Map is marked as invalid, probably due to missing image or GPS reference points.");
            // On this path mapView.L0 is left as it was, so any earlier map stays in place.
            mapView.f(new Exception(mapView.getContext().getString(R.string.mr_error_invalid_map), new Throwable()));
        } else {
            mapView.L0 = m;
            mapView.j1.setMap(m, mapView.Q0, MapView.t(mapView));
            MapInfo mapInfo = mapView.L0;
            if (mapInfo != null) {
                MapImageRequest.Type type = mapInfo.getSvgURI() != null ? MapImageRequest.Type.SVG : MapImageRequest.Type.BITMAP;

                // Prefer the SVG image, fall back to the bitmap image
                String mapImageURI = null;
                if (mapView.L0.getSvgURI() != null) {
                    mapImageURI = mapView.L0.getSvgURI().toString();
                }
                if (mapImageURI == null) {
                    if (mapView.L0.getImageURI() == null) {
                        // With neither an SVG nor a bitmap URI, no image is requested and
                        // mapView.k() is not called.
                        return;
                    }
                    mapImageURI = mapView.L0.getImageURI().toString();
                }

                MapImageRequest mapImageRequest = new MapImageRequest(mapView.getContext(), mapImageURI, type, new MapImageResponseListener(mapView), new MapImageErrorListener(mapView));
                if (mapImageRequest.hasCache()) {
                    mapView.M0 = mapImageRequest.getImageFile();
                    MapView.E0.d("Cached Map image in %s", mapView.M0.getAbsolutePath());
                    mapView.k();
                    return;
                }
                // Errors from this request reach mapView.f through MapImageErrorListener.
                mapImageRequest.buildRequest().sendRequest();
            }
        }
    }
}
